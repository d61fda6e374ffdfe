/*
 * Forwards a new revenue amount to the Taichi statistics repository inside a coroutine launched on
 * the injected scope, so invoke returns before the update completes.
 */
package com.melteno.statistics.usecase.taichi

import com.melteno.data.taichi.datastore.repository.TaichiStatisticsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class UpdateTaichiRevenueUsecase(
    private val taichiStatisticsRepository: TaichiStatisticsRepository,
    private val coroutineScope: CoroutineScope) {

    operator fun invoke(newRevenue: Double) {
        coroutineScope.launch {
            taichiStatisticsRepository.updateRevenue(newRevenue)
        }
    }
}
