/*
 * Wraps StatisticsData so that equals tests whether this data meets the thresholds held in the
 * other wrapper's data. The test is directional, so a.equals(b) and b.equals(a) can differ, and a
 * zero on the other side mostly means no requirement.
 */
package com.melteno.eventusecase.matcher

import com.melteno.common.model.statistics.StatisticsData

class StatisticsDataWrapper(val statisticsData: StatisticsData) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is StatisticsDataWrapper) {
            return false
        }

        val otherData = other.statisticsData

        // A zero window on the other side never matches; otherwise this window must not be longer,
        // e.g. 7 against 30 passes and 31 fails.
        if (otherData.timeWindow == 0 || statisticsData.timeWindow > otherData.timeWindow) {
            return false
        }

        // Every rank the other side lists must appear here with exactly the same value.
        if (otherData.averageDayRank.isNotEmpty()) {
            val otherRank = otherData.averageDayRank
            otherRank.forEach { (key, value) ->
                val rank = statisticsData.averageDayRank[key]
                if (rank == null || rank != value) {
                    return false
                }
            }
        }
        // A non-zero day1TopRank on the other side needs a non-zero rank here, loginDay 1 and a
        // rank no larger, e.g. 3 against 10 passes and 12 fails.
        if (statisticsData.day1TopRank == 0 && otherData.day1TopRank != 0) {
            return false
        }
        if (statisticsData.loginDay != 1 && otherData.day1TopRank != 0) {
            return false
        }
        if (otherData.day1TopRank != 0 && statisticsData.day1TopRank > otherData.day1TopRank) {
            return false
        }
        if (otherData.ltv != 0.0 && statisticsData.ltv < otherData.ltv) {
            return false
        }

        // The other declared Int and Double fields act as minimums: a zero on the other side is
        // skipped, otherwise this value must be at least as large. Fields of other types are
        // ignored.
        val fields = statisticsData::class.java.declaredFields
        fields.filter {
            it.name !in setOf(
                    "timeWindow", "day1TopRank", "ltv", "averageDayRank"
                )}
            .forEach { field ->
            field.isAccessible = true
            val value1 = field.get(statisticsData)
            val value2 = field.get(otherData)
            if (value1 is Int && value2 is Int && value2 == 0) {
                return@forEach
            }
            if (value1 is Double && value2 is Double && value2 == 0.0) {
                return@forEach
            }
            when {
                value1 is Int && value2 is Int -> {
                    if (value1 < value2) {
                        return false
                    }
                }
                value1 is Double && value2 is Double -> {
                    if (value1 < value2) {
                        return false
                    }
                }
             }
            return@forEach
        }
        return true
    }

    /**
     * A constant keeps the hash consistent with this directional equals, but hash-based
     * collections must then compare entries through equals.
     */
    override fun hashCode(): Int = 0
}
