package com.melteno.data.taichi.datastore.model

import java.math.BigDecimal

class SplitRevenueStrategy(private val splitStart: Double, private val splitDivide: Double) : RevenueSplitStrategy {
    override fun processRevenue(eventItem: TaichiEventItem): List<Pair<TaichiEventItem, Double>> {
        val result = mutableListOf<Pair<TaichiEventItem, Double>>()
        // Splitting needs the revenue to reach both the base and the split start; otherwise
        // nothing is emitted and the revenue is left as it is.
        if (eventItem.revenue >= eventItem.base && eventItem.revenue >= splitStart) {
            // The count and the remainder are taken in BigDecimal from the decimal strings, so
            // 0.3 / 0.1 gives 3 chunks and 1.0 % 0.1 gives 0 instead of a binary rounding leftover.
            val count = BigDecimal(eventItem.revenue.toString()).divideToIntegralValue(BigDecimal(splitDivide.toString()))
            val remainder = BigDecimal(eventItem.revenue.toString()).remainder(BigDecimal(splitDivide.toString()));
            // For example revenue 2.5 with divide 1.0 emits two chunks of 1.0 and leaves 0.5.
            for (i in 1..count.toInt()) {
                result.add(eventItem to splitDivide)
            }
            // The leftover is emitted only if it reaches the base; otherwise it is kept for later
            if (remainder.toDouble() >= eventItem.base) {
                result.add(eventItem to remainder.toDouble())
                // This mutates the item that every emitted pair refers to.
                eventItem.revenue = 0.0
            } else eventItem.revenue = remainder.toDouble()
        }
        return result
    }
}
