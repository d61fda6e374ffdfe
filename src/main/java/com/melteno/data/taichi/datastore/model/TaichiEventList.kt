package com.melteno.data.taichi.datastore.model

data class TaichiEventList(
    val eventItems: List<TaichiEventItem>,
) {
    /**
     * Carries the revenue accumulated in other (the cached list) into the items of this list with
     * the same event name.
     */
    fun mergeList(other: TaichiEventList) {
        // Items absent from other keep their own revenue. When names repeat in other, the first
        // match wins.
        eventItems.forEach { item ->
            other.eventItems.firstOrNull { it.event_name == item.event_name }?.let { item.revenue = it.revenue }
        }
    }
}
