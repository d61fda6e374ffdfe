package com.melteno.common.model.event

import com.melteno.common.model.statistics.StatisticsData

/**
 * One configured event: what is sent when it fires, the condition the statistics must meet, and the
 * countries it applies to (empty: every country).
 */
data class EventConfigItem(
    val name: String = "",
    val platform: String = "",
    val adjust: String = "",
    val reportRatio: Double = 100.0,
    val countries: List<String> = emptyList(),
    val condition: StatisticsData = StatisticsData(),
) {
    /**
     * The event to send; it fired on day timeWindow of the event's window, and keeps its name.
     */
    fun toEvent(timeWindow: Int): Event = Event(name, platform, adjust, reportRatio)
}
