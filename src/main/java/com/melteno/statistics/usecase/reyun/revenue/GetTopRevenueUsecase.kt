/*
 * Gives the top-revenue flow for this app, keyed by the package name the context reports; each
 * call asks the game statistics repository again.
 */
package com.melteno.statistics.usecase.reyun.revenue

import android.content.Context
import com.melteno.common.model.toprevenue.TopRevenue
import com.melteno.data.statistics.repository.GameStatisticsRepository
import kotlinx.coroutines.flow.Flow

class GetTopRevenueUsecase(
    private val gameStatisticsRepository: GameStatisticsRepository,
    private val context: Context,
) {
    operator fun invoke(): Flow<TopRevenue> = gameStatisticsRepository.getTopRevenue(context.packageName)
}
