/*
 * Hands a count directly to the game statistics repository on the caller's thread, with no
 * coroutine or scope.
 */
package com.melteno.statistics.usecase.reyun.game

import com.melteno.data.statistics.repository.GameStatisticsRepository

class SetVictoryCountUsecase(
    private val gameStatisticsRepository: GameStatisticsRepository
) {
    operator fun invoke(level: Int) {
        gameStatisticsRepository.setVictoryCount(level)
    }
}
