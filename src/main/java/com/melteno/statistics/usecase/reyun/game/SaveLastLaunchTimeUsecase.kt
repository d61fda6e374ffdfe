/*
 * Saves a last-launch timestamp through the time statistics repository from a coroutine on the
 * injected scope.
 */
package com.melteno.statistics.usecase.reyun.game

import com.melteno.data.statistics.repository.TimeStatisticsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SaveLastLaunchTimeUsecase(
    private val timeStatisticsRepository: TimeStatisticsRepository,
    private val coroutineScope: CoroutineScope,
) {
    operator fun invoke(timestamp: Long) {
        // invoke only schedules this save and returns before it completes.
        coroutineScope.launch {
            timeStatisticsRepository.saveLastLaunchTime(timestamp)
        }
    }
}
