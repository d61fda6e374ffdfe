/*
 * Gets either a list of events plus statistics, or the failure.
 */
package com.melteno.common.model.event

import com.melteno.common.model.statistics.StatisticsData

interface EventListener {
    fun onSuccess(events: List<Event>, statisticsData: StatisticsData)

    fun onError(throwable: Throwable)
}
