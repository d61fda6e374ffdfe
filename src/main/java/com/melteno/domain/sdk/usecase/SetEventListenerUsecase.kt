/*
 * Starts one coroutine in the given scope that collects statistics data. For each statistics
 * value, it asks the event core for matching event configurations and reports the outcome to the
 * listener. Each call to invoke starts another collector, and earlier ones are not cancelled.
 */
package com.melteno.domain.sdk.usecase

import com.melteno.common.model.event.EventListener
import com.melteno.eventusecase.EventCore
import com.melteno.statistics.StatisticsCore

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 功能描述
 * 订阅所有的统计数据，并根据统计数据获取事件
 */

class SetEventListenerUsecase(
    private val ioDispatcher: CoroutineDispatcher,
    private val statisticsCore: StatisticsCore,
    private val eventCore: EventCore,
    private val coroutineScope: CoroutineScope,
) {
    operator fun invoke(eventListener: EventListener) {
        coroutineScope.launch {
            // collectLatest cancels the handling of a previous statistics value as soon as a newer
            // one arrives.
            statisticsCore.getStatisticsData().collectLatest { event ->
                eventCore.getEventList(event).onSuccess {
                    // A successful but empty result calls neither onSuccess nor onError.
                    if (it.isNotEmpty()) {
                        // 将事件配置转换为事件
                        val eventList = it.map { it.toEvent(timeWindow = event.timeWindow) }
                        // Each event takes its time window from the statistics value that
                        // triggered it.
                        eventListener.onSuccess(eventList, event)
                    }
                }.onFailure {
                    // A failure for one value is reported, and collection then continues with the
                    // next value.
                    eventListener.onError(it)
                }
            }
        }
    }
}
