/*
 * Storage contract for launch times, login days and foreground time, bound to GameTimeDataSource
 * in statisticsModule. Front time is kept together with its TimeUnit.
 */
package com.melteno.data.statistics.datastore

import kotlinx.coroutines.flow.Flow
import java.util.concurrent.TimeUnit

interface TimeDataSource {
    fun getFrontTimeStream(): Flow<Pair<Int, TimeUnit>>
    fun getLastTimeLaunchStream(): Flow<String>
    fun getFirstLaunchTime(): Flow<Long>
    suspend fun getLastLaunchTime(): Long
    suspend fun getLoginDays(): Int
    suspend fun incrementLoginDays()
    suspend fun saveFirstLaunchTime(timestamp: Long)
    suspend fun saveLastLaunchTime(timestamp: Long)
    suspend fun saveGameTime(time: Int, unit: TimeUnit)
}
