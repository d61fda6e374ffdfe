package com.melteno.common.model.statistics

import android.os.Bundle

/**
 * Snapshot of the counters that events are matched against. As an event condition the same fields
 * are thresholds: timeWindow is the last day index on which the event may fire, and every other
 * field left at 0 sets no constraint.
 *
 * frontTime is in seconds; ltv is the revenue summed over all login days.
 */
data class StatisticsData(
    val timeWindow: Int = 0,
    val averageDayRank: Map<Int, Int> = emptyMap(),
    val day1TopRank: Int = 0,
    val loginDay: Int = 0,
    val ltv: Double = 0.0,
    val appOpenCount: Int = 0,
    val victoryCount: Int = 0,
    val playerLevel: Int = 0,
    val frontTime: Int = 0,
    val adViewCount: Int = 0,
    val adClickCount: Int = 0,
) {
    /**
     * Bundle keys equal the property names, and ltv is the only double.
     */
    fun toBundle(): Bundle = Bundle().apply {
        putInt("timeWindow", timeWindow)
        // The map goes in as its toString text, e.g. {1=10, 2=5}, not as a map. Readers get a
        // string under this key.
        putString("averageDayRank", averageDayRank.toString())
        putInt("day1TopRank", day1TopRank)
        putInt("loginDay", loginDay)
        putDouble("ltv", ltv)
        putInt("appOpenCount", appOpenCount)
        putInt("victoryCount", victoryCount)
        putInt("playerLevel", playerLevel)
        putInt("frontTime", frontTime)
        putInt("adViewCount", adViewCount)
        putInt("adClickCount", adClickCount)
    }
}
