/*
 * Keeps a single job that first takes one updated event list, then folds each positive revenue
 * update into it. For every update, the job sends the split revenue to the listener, saves the
 * list, and clears the revenue replay cache. Exceptions raised during collection end the job and
 * go to onError.
 */
package com.melteno.domain.sdk.usecase

import android.util.Log

import com.melteno.data.taichi.datastore.model.toSplitRevenue
import com.melteno.data.taichi.datastore.model.updateRevenue
import com.melteno.domain.sdk.listener.TaichiEventListener
import com.melteno.eventusecase.EventCore
import com.melteno.statistics.StatisticsCore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class SetTaichiEventListenerUsecase(
    private val eventCore: EventCore,
    private val statisticsCore: StatisticsCore,
    private val coroutineScope: CoroutineScope
) {
    /**
     * Holds the active collector so that the next invoke can cancel it.
     */
    var job: Job? = null

    fun invoke(eventListener: TaichiEventListener) {
        // Cancels the previous collector so that only one per instance updates the list.
        job?.cancel()
        job = coroutineScope.launch {
            // Suspends until the first list arrives. After that the list is held locally, so later
            // changes in the store are not read. This call sits outside the try, so its failures
            // never reach onError.
            var currentTaichiEventList = eventCore.getUpdatedTaichiEventList().first()
            try {
                statisticsCore.getRevenueUpdated().collect { it ->
                    if (it > 0) {
                        // Zero and negative revenues are skipped.
                        val newRevenue: Double = it
                        Log.d(TAG, "已获取太极3.0更新收入:${newRevenue} ")
                        // Each update builds on the result of the previous one, not on a fresh
                        // copy from the store.
                        currentTaichiEventList = currentTaichiEventList.updateRevenue(newRevenue)
                        Log.d(TAG, "太极3.0更新收入后事件配置列表：${currentTaichiEventList.eventItems} ")
                        val splitRevenue = currentTaichiEventList.toSplitRevenue()
                        eventListener.onSuccess(splitRevenue)
                        // Saving happens after notifying, so if onSuccess throws, this list is not
                        // saved and collection stops.
                        eventCore.saveTaichiEventList(currentTaichiEventList)
                        // 清空缓存数据，防止数据重复
                        statisticsCore.getRevenueUpdated().resetReplayCache()
                    }
                }
            } catch (e: Exception) {
                eventListener.onError(e)
            }
        }
    }

    companion object {
        private const val TAG = "SetTaichiEventListenerUsecase"
    }
}
