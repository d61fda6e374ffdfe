/*
 * Keeps game statistics in one Preferences DataStore. Simple counters are stored as integers and
 * exposed as flows. The rank list and the revenue objects are stored as Gson JSON strings, each
 * under a single key. Every reader maps the store's data flow and falls back to zero or a
 * default-constructed object when its key is missing. The JSON getters also turn an IOException
 * from the store into empty preferences, so they emit defaults instead of failing. Writers go
 * through edit, which applies each change as one atomic transaction.
 */
package com.melteno.data.statistics.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences

import com.melteno.common.model.statistics.AverageDayRank
import com.melteno.common.model.toprevenue.RevenueData
import com.melteno.common.model.toprevenue.TopRevenue
import com.melteno.data.statistics.PreferenceKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.IOException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class StatisticsDataSource(
    private val statisticsPreferences: DataStore<Preferences>,
) {

    companion object {
        const val TAG = "StatisticsDataSource"
    }

    /**
     * The three counter flows have no catch, so an IOException while reading the store reaches
     * their collectors, unlike the JSON getters below.
     */
    val appOpenFrequency = statisticsPreferences.data.map { preferences ->
        preferences[PreferenceKey.APP_OPEN_COUNT] ?: 0
    }

    val victoryCount = statisticsPreferences.data.map { preferences ->
        preferences[PreferenceKey.VICTORY_COUNT] ?: 0
    }

    val playerLevel = statisticsPreferences.data.map { preferences ->
        preferences[PreferenceKey.PLAY_LEVEL] ?: 0
    }

    fun getAverageDayRankList(): Flow<List<AverageDayRank>> = statisticsPreferences.data
        .catch { exception ->
            if (exception is IOException) {
                // Emitting empty preferences lets the map step yield an empty list instead of
                // ending the flow with an error; any other exception is rethrown unchanged.
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            val averageDayRankListJson = preferences[PreferenceKey.AVERAGE_DAY_RANK]
            averageDayRankListJson?.let {
                // Typed token so the elements are deserialized as AverageDayRank, not as maps
                Gson().fromJson<List<AverageDayRank>>(it, object : TypeToken<List<AverageDayRank>>() {}.type)
            } ?: emptyList<AverageDayRank>()
        }

    suspend fun saveAverageDayRankList(averageDayRankList: List<AverageDayRank>) {
        // The whole list is replaced on each save, so writing an empty list stores "[]", which
        // reads back as an empty list.
        statisticsPreferences.edit { preferences ->
            val averageDayRankJson = Gson().toJson(averageDayRankList)
            preferences[PreferenceKey.AVERAGE_DAY_RANK] = averageDayRankJson
        }
    }


    fun getRevenueData(): Flow<RevenueData> = statisticsPreferences.data
        .catch { exception ->
            if (exception is IOException) {
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            val json = preferences[PreferenceKey.KEY_REVENUE_DATA]
            // A missing key yields a fresh RevenueData() rather than null, so collectors always
            // get an object.
            json?.let { Gson().fromJson(it, RevenueData::class.java) } ?: RevenueData()
        }

    suspend fun updateRevenueData(revenueData: RevenueData) {
        statisticsPreferences.edit { preferences ->
            val json = Gson().toJson(revenueData)
            preferences[PreferenceKey.KEY_REVENUE_DATA] = json
        }
    }

    suspend fun setVictoryCount(count: Int) {
        statisticsPreferences.edit { preferences ->
            preferences[PreferenceKey.VICTORY_COUNT] = count
        }
    }

    suspend fun incrementVictoryCount() {
        // The read and the write happen inside one edit block, so concurrent increments are not
        // lost: a stored 4 becomes 5, and a missing key becomes 1.
        statisticsPreferences.edit { preferences ->
            preferences[PreferenceKey.VICTORY_COUNT] = (preferences[PreferenceKey.VICTORY_COUNT] ?: 0) + 1
        }
    }

    suspend fun increaseAppOpenCount() {
        statisticsPreferences.edit { preferences ->
            preferences[PreferenceKey.APP_OPEN_COUNT] = (preferences[PreferenceKey.APP_OPEN_COUNT] ?: 0) + 1
        }
    }

    /**
     * Overwrites the value without any range check, so any Int, including a negative one, is
     * stored as given.
     */
    suspend fun setPlayerLevel(level: Int) {
        statisticsPreferences.edit { preferences ->
            preferences[PreferenceKey.PLAY_LEVEL] = level
        }
    }

    suspend fun saveTopRevenue(topRevenue: TopRevenue) {
        statisticsPreferences.edit { preferences ->
            preferences[PreferenceKey.TOP_REVENUE] = Gson().toJson(topRevenue)
        }
    }

    /**
     * Decodes the JSON written by saveTopRevenue and uses the same IOException fallback and
     * default-object rule as getRevenueData.
     */
    fun getTopRevenue(): Flow<TopRevenue> = statisticsPreferences.data
        .catch { exception ->
            if (exception is IOException) {
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            val json = preferences[PreferenceKey.TOP_REVENUE]
            json?.let { Gson().fromJson(it, TopRevenue::class.java) } ?: TopRevenue()
        }

}
