/*
 * Holds the file names of five preferences stores, each ending in the .preferences_pb suffix that
 * Preferences DataStore uses for its files.
 */
package com.melteno.statistics

object DataStoreFileNames {
    const val STATISTICS_PREFERENCES = "statistics_preferences.preferences_pb"
    const val AD_STATISTICS_PREFERENCES = "ad_statistics_preferences.preferences_pb"
    const val TIME_PREFERENCES = "time_preferences.preferences_pb"
    const val TAICHI_EVENT_PREFERENCES = "taichi_event_preferences.preferences_pb"
    const val EVENT_CONFIG_PREFERENCES = "event_config_preferences.preferences_pb"
}
