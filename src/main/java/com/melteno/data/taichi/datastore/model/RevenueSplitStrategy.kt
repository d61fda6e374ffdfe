/*
 * Decides which revenue an item emits and how much it keeps.
 */
package com.melteno.data.taichi.datastore.model

interface RevenueSplitStrategy {
    fun processRevenue(eventItem: TaichiEventItem): List<Pair<TaichiEventItem, Double>>
}
