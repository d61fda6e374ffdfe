package com.melteno.statistics.usecase.reyun.game

import com.melteno.data.statistics.repository.TimeStatisticsRepository

/**
 * A thin wrapper over the time statistics repository's first launch time.
 */
class GetFirstLaunchTimeUsecase(
    private val timeStatisticsRepository: TimeStatisticsRepository,
) {
    /**
     * Blocks until read; 0 when no first launch was saved.
     */
    operator fun invoke(): Long = timeStatisticsRepository.getFirstLaunchTime()
}
