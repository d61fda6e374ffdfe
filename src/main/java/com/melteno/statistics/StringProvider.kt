/*
 * Key strings for the top-revenue, event-config and taichi-event-config URLs.
 */
package com.melteno.statistics

object StringProvider {
    const val TOP_REVENUE_URL = "top_revenue_url"
    const val EVENT_CONFIG_URL = "event_config_url"
    const val TAICHI_EVENT_CONFIG_URL = "taichi_event_config_url"
}
