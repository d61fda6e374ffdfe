/*
 * Returns which day the user is on, counting the stored first launch time as day 1.
 */
package com.melteno.statistics.usecase.reyun.game

import android.content.Context
import android.util.Log
import com.melteno.data.statistics.repository.TimeStatisticsRepository
import java.util.Date
import java.util.concurrent.TimeUnit

class GetTimeWindowUsecase(
    private val timeStatisticsRepository: TimeStatisticsRepository,
    private val context: Context,
) {
    companion object {
        const val TAG = "GetTimeWindowUsecase"
    }

    operator fun invoke(): Int {
        val firstLaunchTime = timeStatisticsRepository.getFirstLaunchTime()
        return getTimeWindowInDays(Date(firstLaunchTime), context)
    }


    private fun getTimeWindowInDays(firstLaunchTime: Date, context: Context): Int {
        val currentTime = Date().time
        val timeDifference = currentTime - firstLaunchTime.time
        // toDays truncates: 23 hours gives 0 and index 1, while 47 hours gives 1 and index 2.
        val daysBetween = TimeUnit.MILLISECONDS.toDays(timeDifference)
        val dayIndex = daysBetween + 1
        Log.i(TAG, "getTimeWindowInDays: $dayIndex")
        return dayIndex.toInt()
    }
}
