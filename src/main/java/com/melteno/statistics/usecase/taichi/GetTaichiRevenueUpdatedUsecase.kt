/*
 * Returns the repository's revenueUpdated flow as a MutableSharedFlow of Double, so callers can
 * collect revenue updates and also emit into it.
 */
package com.melteno.statistics.usecase.taichi

import com.melteno.data.taichi.datastore.repository.TaichiStatisticsRepository
import kotlinx.coroutines.flow.MutableSharedFlow

class GetTaichiRevenueUpdatedUsecase(
    private val taichiStatisticsRepository: TaichiStatisticsRepository,
) {
    operator fun invoke(): MutableSharedFlow<Double> = taichiStatisticsRepository.revenueUpdated
}
