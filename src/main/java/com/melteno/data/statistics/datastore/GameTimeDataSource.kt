/*
 * Keeps app usage statistics in a Preferences DataStore: the front time, the first and last launch
 * timestamps, and a login-day counter. Stream getters map every DataStore emission, suspend
 * getters read only the first snapshot, and each write runs inside edit. The last launch time is
 * written as a string and read back as a number.
 */
package com.melteno.data.statistics.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.melteno.common.model.extension.parseTime
import com.melteno.data.statistics.PreferenceKey
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * 管理App使用时间相关数据
 */
class GameTimeDataSource(
    private val statisticsPreference: DataStore<Preferences>
) : TimeDataSource {

    override fun getFrontTimeStream(): Flow<Pair<Int, TimeUnit>> =
        statisticsPreference.data.map {
            parseTime(it[PreferenceKey.FRONT_TIME])
        }

    override fun getLastTimeLaunchStream(): Flow<String> =
        statisticsPreference.data.map {
            // Gives an empty string when no launch has been saved yet.
            it[PreferenceKey.LAST_LAUNCH_TIME] ?: ""
        }

    override fun getFirstLaunchTime(): Flow<Long> =
        statisticsPreference.data.map {
            it[PreferenceKey.FIRST_LAUNCH_TIME] ?: 0
        }


    override suspend fun getLastLaunchTime(): Long =
        statisticsPreference.data.first()[PreferenceKey.LAST_LAUNCH_TIME]?.toLong() ?: Date().time

    override suspend fun getLoginDays(): Int {
        val preferences = statisticsPreference.data.first()
        return preferences[PreferenceKey.LOGIN_DAYS] ?: 1
    }

    override suspend fun incrementLoginDays() {
        statisticsPreference.edit {
            // A missing count counts as 1, so the first increment stores 2.
            it[PreferenceKey.LOGIN_DAYS] = (it[PreferenceKey.LOGIN_DAYS] ?: 1) + 1
        }
    }

    override suspend fun saveFirstLaunchTime(timestamp: Long) {
        statisticsPreference.edit {
            it[PreferenceKey.FIRST_LAUNCH_TIME] = timestamp
        }
    }

    override suspend fun saveLastLaunchTime(timestamp: Long) {
        statisticsPreference.edit {
            it[PreferenceKey.LAST_LAUNCH_TIME] = timestamp.toString()
        }
    }

    override suspend fun saveGameTime(time: Int, unit: TimeUnit) {
        val formatted = formatTime(time, unit)
        statisticsPreference.edit {
            it[PreferenceKey.FRONT_TIME] = formatted
        }
    }

    /**
     * For example, 5 and MINUTES become "5 MINUTES".
     */
    private fun formatTime(time: Int, unit: TimeUnit) = "$time $unit"
}
