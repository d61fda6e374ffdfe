/*
 * Counts one app open by having the game statistics repository increase its stored open count,
 * from a coroutine so the caller never waits.
 */
package com.melteno.statistics.usecase.reyun.game

import com.melteno.data.statistics.repository.GameStatisticsRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class IncreaseAppOpenCountUsecase(
    private val gameStatisticsRepository: GameStatisticsRepository,
    private val coroutineScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
) {
    operator fun invoke() {
        // The ioDispatcher argument overrides the scope's dispatcher, so the increment runs there
        // and invoke returns before it finishes.
        coroutineScope.launch(ioDispatcher) {
            gameStatisticsRepository.increaseAppOpenCount()
        }
    }
}
