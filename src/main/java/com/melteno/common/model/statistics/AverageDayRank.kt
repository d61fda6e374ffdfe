package com.melteno.common.model.statistics

/**
 * The revenue rank (a top-N tier, e.g. 10 for top 10) reached on one login day.
 */
data class AverageDayRank(
    val day: Int = 0,
    val rank: Int = 0,
)
