/*
 * Stores and reads foreground play time, launch timestamps and login-day counts by passing each
 * call to TimeDataSource. Every save catches any exception and only prints it, so callers never
 * learn that a write failed. The launch-time and login-day writes, and the first-launch read, run
 * on ioDispatcher; the other calls run in the caller's context.
 */
package com.melteno.data.statistics.repository

import android.content.Context

import com.melteno.data.statistics.datastore.TimeDataSource

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class TimeStatisticsRepositoryImp(
    internal val timeDataSource: TimeDataSource,
    private val ioDispatcher: CoroutineDispatcher,
    private val context: Context,
) : TimeStatisticsRepository {
    companion object {
        const val TAG = "[Statistics]TimeStatisticsRepositoryImp"
    }
    override fun getFrontGroundTime(): Flow<Pair<Int, TimeUnit>> {
        return timeDataSource.getFrontTimeStream()
    }

    override suspend fun saveFrontGroundTime(time: Int, timeUnit: TimeUnit) {
        try {
            // Unlike the other saves, this write is not moved to ioDispatcher.
            timeDataSource.saveGameTime(time, timeUnit)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override suspend fun getLastLaunchTime(): Long {
        return timeDataSource.getLastLaunchTime()
    }

    override suspend fun saveLastLaunchTime(timestamp: Long) {
        try {
            // An exception thrown on ioDispatcher is rethrown here and caught below.
            withContext(ioDispatcher) {
                timeDataSource.saveLastLaunchTime(timestamp)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 阻塞当前线程，在IO线程读取首次启动时间
    override fun getFirstLaunchTime(): Long {
        return runBlocking {
            withContext(ioDispatcher) {
                // first() waits for the first value the stream emits, so the caller's thread stays
                // blocked until then.
                timeDataSource.getFirstLaunchTime().first()
            }
        }
    }

    override suspend fun saveFirstLaunchTime(timestamp: Long) {
        try {
            withContext(ioDispatcher) {
                timeDataSource.saveFirstLaunchTime(timestamp)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override suspend fun getLoginDays(): Int = timeDataSource.getLoginDays()

    override suspend fun incrementLoginDays() {
        try {
            withContext(ioDispatcher) {
                // A failed increment is only printed, so the login-day count can stay unchanged.
                timeDataSource.incrementLoginDays()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
