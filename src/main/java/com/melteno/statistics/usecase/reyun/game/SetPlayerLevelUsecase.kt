/*
 * Passes a player level to the game statistics repository from a coroutine launched on the
 * injected scope.
 */
package com.melteno.statistics.usecase.reyun.game

import com.melteno.data.statistics.repository.GameStatisticsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SetPlayerLevelUsecase(
    private val gameStatisticsRepository: GameStatisticsRepository,
    private val coroutineScope: CoroutineScope,
) {
    operator fun invoke(level: Int) {
        // This uses the scope's default context, and invoke returns before the level is stored.
        coroutineScope.launch {
            gameStatisticsRepository.setPlayerLevel(level)
        }
    }
}
