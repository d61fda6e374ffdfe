/*
 * Records a view of an ad of the given type and level by passing both unchanged to the ad
 * statistics repository.
 */
package com.melteno.statistics.usecase.reyun.ad

import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType
import com.melteno.data.statistics.repository.AdStatisticsRepository

class RecordAdViewedUseCase(
    private val adStatisticsRepository: AdStatisticsRepository,
) {
    operator fun invoke(adType: AdType, adLevel: AdLevel) {
        adStatisticsRepository.recordAdViewed(adType, adLevel)
    }
}
