package com.melteno.common.model.toprevenue

import java.math.BigDecimal

/**
 * Revenue per login-day index.
 */
data class RevenueData(
    val dayRevenue: MutableMap<Int, Double> = mutableMapOf(),
) {
    /**
     * The revenue of all days, summed in decimal.
     */
    fun ltv(): Double = dayRevenue.values
        .fold(BigDecimal.ZERO) { sum, revenue -> sum.add(BigDecimal(revenue.toString())) }
        .toDouble()
}
