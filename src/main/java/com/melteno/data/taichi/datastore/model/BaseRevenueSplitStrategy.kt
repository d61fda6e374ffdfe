package com.melteno.data.taichi.datastore.model

/**
 * Once the revenue reaches the base it is emitted whole and the item starts again from 0; below the
 * base it keeps accumulating.
 */
class BaseRevenueSplitStrategy : RevenueSplitStrategy {
    override fun processRevenue(eventItem: TaichiEventItem): List<Pair<TaichiEventItem, Double>> {
        // A revenue equal to the base counts as reached. With base 1.0, a revenue of 0.6 keeps
        // accumulating and 1.0 is emitted.
        if (eventItem.revenue < eventItem.base) {
            return emptyList()
        }
        // The pair is built before the reset so it carries the accumulated amount, not 0.
        val result = listOf(eventItem to eventItem.revenue)
        eventItem.revenue = 0.0
        return result
    }
}
