package com.melteno.statistics.usecase.reyun.revenue

import com.melteno.data.statistics.repository.GameStatisticsRepository

/**
 * The top-revenue ladder is loaded by the game statistics repository when it is created; getting
 * this use case creates that repository.
 */
class LoadTopRevenueUseCase(
    private val gameStatisticsRepository: GameStatisticsRepository,
)
