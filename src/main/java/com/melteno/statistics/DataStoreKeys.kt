/*
 * Names five data stores (statistics, ad statistics, time, taichi event and event config), one for
 * each file name in DataStoreFileNames.
 */
package com.melteno.statistics

object DataStoreKeys {
    const val STATISTICS_DATA_STORE = "statistics_data_store"
    const val AD_STATISTICS_DATA_STORE = "ad_statistics_data_store"
    const val TIME_DATA_STORE = "time_data_store"
    const val TAICHI_EVENT_DATA_STORE = "taichi_event_data_store"
    const val EVENT_CONFIG_DATA_STORE = "event_config_data_store"
}
