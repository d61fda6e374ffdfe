/*
 * DataStore keys for launch times, login days, counters, day ranks, revenue and the top-revenue
 * ladder. The key type fixes how a value is stored: front time and last launch time are strings,
 * first launch time is a long, and the counts are ints. Renaming a key's string leaves values
 * saved under the old name unread.
 */
package com.melteno.data.statistics

import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

object PreferenceKey {
    val FRONT_TIME = stringPreferencesKey("front_time")
    val LAST_LAUNCH_TIME = stringPreferencesKey("last_launch_time")
    val FIRST_LAUNCH_TIME = longPreferencesKey("first_launch_time")
    val LOGIN_DAYS = intPreferencesKey("login_days")
    val APP_OPEN_COUNT = intPreferencesKey("app_open_count")
    val VICTORY_COUNT = intPreferencesKey("victory_count")
    val PLAY_LEVEL = intPreferencesKey("play_level")
    val AVERAGE_DAY_RANK = stringPreferencesKey("average_day_rank")
    val KEY_REVENUE_DATA = stringPreferencesKey("revenue_data")
    val TOP_REVENUE = stringPreferencesKey("top_revenue")
}
