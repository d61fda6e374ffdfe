package com.melteno.common.model.statistics

/**
 * The price tier of the ad cache group that served an ad.
 */
enum class AdLevel {
    /**
     * Stored ad counter keys contain these names, so renaming an entry loses its counts.
     */
    HIGH, MEDIUM, LOW
}
