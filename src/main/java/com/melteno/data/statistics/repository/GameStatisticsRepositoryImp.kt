/*
 * Sits between callers and StatisticsDataSource, mostly passing flows through and moving
 * data-source calls onto the injected IO dispatcher. At construction it launches a one-time load
 * of top revenue in the given scope. That load fetches JSON from a URL built from topRevenueURL,
 * the package name and FILE_NAME, and only when the stored top revenue has an empty country. A
 * revenue update reads the current RevenueData once, adds the amount for the login day using
 * decimal arithmetic and writes the whole record back. Several getters and setters block the
 * calling thread with runBlocking until the IO work finishes.
 */
package com.melteno.data.statistics.repository

import android.app.Application
import android.content.Context
import android.util.Log
import com.melteno.common.model.application.AppLifecycleTracker
import com.melteno.common.model.json.JsonFetcher
import com.melteno.common.model.statistics.AverageDayRank
import com.melteno.common.model.toprevenue.JsonConvert
import com.melteno.common.model.toprevenue.RevenueData
import com.melteno.common.model.toprevenue.TopRevenue
import com.melteno.data.statistics.datastore.StatisticsDataSource
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull

class GameStatisticsRepositoryImp(
    private val statisticsDataSource: StatisticsDataSource,
    private val ioDispatcher: CoroutineDispatcher,
    private val appLifecycleTracker: AppLifecycleTracker,
    private val urlJsonFetcher: JsonFetcher,
    private val topRevenueURL: String,
    private val context: Context,
    private val coroutineScope: CoroutineScope
) : GameStatisticsRepository {

    companion object {
        const val TAG = "GameStatisticsRepository"
        /**
         * Last path segment of the remote top revenue URL.
         */
        const val FILE_NAME = "top_v2.json"
    }

    init {
        // Launching in the supplied scope keeps construction from waiting on the network; errors
        // are caught inside loadTopRevenue.
        coroutineScope.launch(ioDispatcher) {
            loadTopRevenue(context)
        }
    }

    override fun getAverageDayRankList(): Flow<List<AverageDayRank>> {
        return statisticsDataSource.getAverageDayRankList()
    }

    override fun setVictoryCount(count: Int) {
        // The caller's thread waits here until the data source has stored the count.
        runBlocking {
            withContext(ioDispatcher) {
                statisticsDataSource.setVictoryCount(count)
            }
        }
    }

    override fun getRevenueData(): Flow<RevenueData> {
        return statisticsDataSource.getRevenueData()
    }

    override suspend fun updateRevenue(newRevenue: Double, loginDay: Int) {
        try {
            withContext(ioDispatcher) {
                // If the flow completes without emitting, nothing is updated and no error is
                // raised.
                val currentRevenueData = statisticsDataSource.getRevenueData().firstOrNull() ?: return@withContext
                Log.i(TAG, "current revenueData: $currentRevenueData")
                val updatedData = currentRevenueData.copy()
                if (updatedData.dayRevenue.containsKey(loginDay)) {
                    val currentAmount = updatedData.dayRevenue[loginDay]
                    // A day key that maps to null is left as it is and receives nothing.
                    if (currentAmount != null) {
                        // Building each BigDecimal from the double's text avoids binary noise, so
                        // 0.1 added to 0.2 is stored as 0.3 rather than 0.30000000000000004.
                        val newAmount = BigDecimal(currentAmount.toString()).add(BigDecimal(newRevenue.toString())).toDouble()
                        updatedData.dayRevenue[loginDay] = newAmount
                    }
                } else {
                    updatedData.dayRevenue[loginDay] = BigDecimal(newRevenue.toString()).toDouble()
                }
                // The full record, including untouched days, replaces what was stored.
                statisticsDataSource.updateRevenueData(updatedData)
            }
        } catch (e: Exception) {
            // Failures are only printed, so callers cannot tell whether the update was saved.
            e.printStackTrace()
        }
    }

    override fun getAppOpenCount(): Flow<Int> {
        return runBlocking {
            withContext(ioDispatcher) {
                // Only the property read runs on IO; collecting the returned flow happens in the
                // collector's own context.
                statisticsDataSource.appOpenFrequency
            }
        }
    }

    override suspend fun increaseAppOpenCount() {
        try {
            statisticsDataSource.increaseAppOpenCount()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getPlayerLevel(): Flow<Int> {
        return runBlocking {
            withContext(ioDispatcher) {
                statisticsDataSource.playerLevel
            }
        }
    }

    override suspend fun setPlayerLevel(level: Int) {
        try {
            withContext(ioDispatcher) {
                statisticsDataSource.setPlayerLevel(level)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getVictoryCount(): Flow<Int> {
        return runBlocking {
            withContext(ioDispatcher) {
                statisticsDataSource.victoryCount
            }
        }
    }

    override fun incrementVictoryCount() {
        try {
            runBlocking {
                withContext(ioDispatcher) {
                    statisticsDataSource.incrementVictoryCount()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getTopRevenue(packageName: String): Flow<TopRevenue> {
        return statisticsDataSource.getTopRevenue()
    }

    /**
     * Registers the tracker once: a later call takes it off before registering it again.
     */
    override fun isAppOnForeground(application: Application): Flow<Boolean> {
        application.unregisterActivityLifecycleCallbacks(appLifecycleTracker)
        application.registerActivityLifecycleCallbacks(appLifecycleTracker)

        return runBlocking {
            withContext(ioDispatcher) {
                // Returns the tracker's flow as it is after re-registration; the blocking call
                // only covers reading the property.
                appLifecycleTracker.isAppInForeground
            }
        }
    }

    private fun loadTopRevenue(context: Context) {
        try {
            runBlocking {
                withContext(ioDispatcher) {
                    try {
                        // Only fetch remotely when no top revenue has been stored yet
                        val currentTopRevenue = statisticsDataSource.getTopRevenue().first()
                        // first() throws if the flow completes empty, and the catch below absorbs
                        // that. Any non-empty country counts as already loaded.
                        if (currentTopRevenue.country.isNotEmpty()) {
                            return@withContext
                        }

                        // For example, with a base of "base" and the package "com.example.game",
                        // this gives "base/com.example.game/top_v2.json".
                        val url = topRevenueURL + "/" + context.packageName + "/" + FILE_NAME

                        try {
                            val json = urlJsonFetcher.fetchJsonFromUrl(url)
                            // An empty response leaves storage unchanged, so the fetch is tried
                            // again the next time this class is constructed.
                            if (json.isNotEmpty()) {
                                // A null parse result is replaced by a default TopRevenue, which
                                // is still saved.
                                val parsedRevenue = JsonConvert().jsonToTopRevenue(json) ?: TopRevenue()
                                Log.d(TAG, "fetchConfigFromUrl: successfully fetched from $url")
                                statisticsDataSource.saveTopRevenue(parsedRevenue)
                            }
                        } catch (e: Exception) {
                            // Every failure in the fetch, parse or save is logged with this
                            // message, whatever its real cause.
                            Log.e(TAG, "File not found: $url", e)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
