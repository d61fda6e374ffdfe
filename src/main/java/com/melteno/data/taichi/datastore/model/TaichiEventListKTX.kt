/*
 * Turns a TaichiEventList into (item, amount) pairs and adds new revenue to every item.
 * toSplitRevenue picks SplitRevenueStrategy when both split settings exist and revenue has reached
 * split_start, and BaseRevenueSplitStrategy otherwise. Processing may change an item's revenue in
 * place.
 */
package com.melteno.data.taichi.datastore.model

import java.math.BigDecimal

fun TaichiEventList.toSplitRevenue(): List<Pair<TaichiEventItem, Double>> {
    val splitRevenueStrategies = eventItems.map { eventItem ->
        if (eventItem.split_start != null && eventItem.split_divide != null && eventItem.revenue >= eventItem.split_start) {
            val splitRevenue = SplitRevenueStrategy(
                eventItem.split_start, eventItem.split_divide
            )
            return@map splitRevenue
        } else {
            val baseRevenue = BaseRevenueSplitStrategy()
            return@map baseRevenue
        }
    }
    val result = mutableListOf<Pair<TaichiEventItem, Double>>()
    this.eventItems.forEachIndexed { index, eventItem ->
        result.addAll(splitRevenueStrategies[index].processRevenue(eventItem))
    }
    return result
}

fun TaichiEventList.updateRevenue(revenue: Double) : TaichiEventList{
    return TaichiEventList(eventItems.map{
        it.copy(
            revenue = BigDecimal(it.revenue.toString()).add( BigDecimal(revenue.toString())).toDouble()
        )
    })
}
