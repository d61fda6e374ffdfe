/*
 * Repository contract over launch times, login days and foreground time. getFirstLaunchTime does
 * not suspend, and ToolKit.init treats a 0 from it as no first launch saved yet.
 */
package com.melteno.data.statistics.repository

import kotlinx.coroutines.flow.Flow
import java.util.concurrent.TimeUnit

interface TimeStatisticsRepository {
    fun getFrontGroundTime(): Flow<Pair<Int, TimeUnit>>
    suspend fun saveFrontGroundTime(time: Int, timeUnit: TimeUnit)
    suspend fun getLastLaunchTime(): Long
    suspend fun saveLastLaunchTime(timestamp: Long)
    fun getFirstLaunchTime(): Long
    suspend fun saveFirstLaunchTime(timestamp: Long)
    suspend fun getLoginDays(): Int
    suspend fun incrementLoginDays()
}
