/*
 * Saves how long the app was in the foreground, as an amount and a TimeUnit, through the time
 * statistics repository.
 */
package com.melteno.statistics.usecase.reyun.game

import com.melteno.data.statistics.repository.TimeStatisticsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class SaveAppFrontGroundTimeUsecase (
    private val repository: TimeStatisticsRepository,
    private val coroutineScope: CoroutineScope,
) {
    operator fun invoke(time : Int, unit: TimeUnit) {
        // No dispatcher is passed, so the scope's own context picks the thread, and invoke returns
        // at once.
        coroutineScope.launch {
            repository.saveFrontGroundTime(time, unit)
        }
    }
}
