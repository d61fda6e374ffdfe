package com.melteno.common.model.extension

import java.util.concurrent.TimeUnit

/**
 * Reads "<count> <TimeUnit name>", e.g. "30 MINUTES" gives 30 to MINUTES; null or malformed input
 * gives 0 seconds.
 */
fun parseTime(value: String?): Pair<Int, TimeUnit> {
    // Splits on single spaces and matches unit names case-sensitively, so "30  MINUTES" or "30
    // minutes" falls back to 0 seconds; negative counts pass through.
    val parts = value?.trim()?.split(" ")
    val time = parts?.getOrNull(0)?.toIntOrNull()
    val unit = parts?.getOrNull(1)?.let { name -> TimeUnit.entries.firstOrNull { it.name == name } }
    return if (time != null && unit != null) time to unit else 0 to TimeUnit.SECONDS
}
