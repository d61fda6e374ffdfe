/*
 * Records a revenue amount in the background: each call launches a coroutine that looks up the
 * country's login-day count, then hands the revenue and that count to the statistics repository.
 */
package com.melteno.statistics.usecase.reyun.revenue

import android.util.Log
import com.melteno.common.model.statistics.Country
import com.melteno.data.statistics.repository.GameStatisticsRepository
import com.melteno.statistics.usecase.reyun.game.GetLoginDaysUsecase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class UpdateRevenueUsecase(
    private val gameStatisticsRepository: GameStatisticsRepository,
    private val getLoginDaysUsecase: GetLoginDaysUsecase,
    private val ioDispatcher: CoroutineDispatcher,
    private val coroutineScope: CoroutineScope,
) {

    companion object {
        const val TAG = "[Statistics]UpdateRevenueUsecase"
    }

    operator fun invoke(revenue: Double, country: Country) {
        coroutineScope.launch(ioDispatcher) {
            // Fetched first because the repository update takes it as input; both steps run inside
            // the launched coroutine, so invoke returns before either finishes.
            val loginDays = getLoginDaysUsecase.invoke(country)
            gameStatisticsRepository.updateRevenue(revenue, loginDays)
            Log.i(TAG, "invoke: update new revenue: $revenue")
        }
    }
}
