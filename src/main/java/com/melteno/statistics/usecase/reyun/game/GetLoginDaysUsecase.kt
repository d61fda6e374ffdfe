/*
 * Counts the days on which the user has launched, adding one to a stored counter once per new day
 * and returning the stored total. For CN, a new day means a later calendar day in the device's
 * default time zone. Elsewhere it means 24 hours since the last counted launch. The stored launch
 * time moves only when the counter moves, so the 24-hour window is measured from the last counted
 * launch, not the latest one.
 */
package com.melteno.statistics.usecase.reyun.game

import com.melteno.common.model.statistics.Country
import com.melteno.data.statistics.repository.TimeStatisticsRepository
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 用例：获取用户登录的天数，根据行为时间判断，并更新本地存储的登录天数和上次登录时间。
 */
class GetLoginDaysUsecase(
    private val timeStatisticsRepository: TimeStatisticsRepository,
) {
    companion object {
        const val TAG = "GetLoginDaysUsecase"
        private val mutex = Mutex()
    }

    suspend operator fun invoke(country: Country): Int {
        // One check at a time, across instances: two updates that both read the old launch time
        // would count the same day twice.
        mutex.withLock {
            val now = Date().time
            val lastLaunchTime = timeStatisticsRepository.getLastLaunchTime()

            // 判断是否需要更新登录天数
            if (!isDomestic(country)) {
                // Example: last counted at 10:00, now 09:59 the next day gives 86,340,000 ms,
                // below 86,400,000, so nothing changes; at 10:00 it counts.
                if (isCrossed24Hours(lastLaunchTime, now)) {
                    timeStatisticsRepository.incrementLoginDays()
                    timeStatisticsRepository.saveLastLaunchTime(now)
                }
            } else {
                // Example: last at 23:50, now 00:05 the next day gives a day of year one higher,
                // so it counts after only 15 minutes.
                if (isCrossedMidnight(lastLaunchTime, now)) {
                    timeStatisticsRepository.incrementLoginDays()
                    timeStatisticsRepository.saveLastLaunchTime(now)
                }
            }

            // Read after any increment, so the result already includes today's day.
            return timeStatisticsRepository.getLoginDays()
        }
    }

    /**
     * 计算国内的逻辑。判断时间是否跨越了零点（0时0分0秒）。
     */
    private fun isCrossedMidnight(time1: Long, time2: Long): Boolean {
        val calendar1 = Calendar.getInstance()
        val calendar2 = Calendar.getInstance()
        calendar1.timeInMillis = time1
        calendar2.timeInMillis = time2
        val year1 = calendar1.get(Calendar.YEAR)
        val year2 = calendar2.get(Calendar.YEAR)
        val day1 = calendar1.get(Calendar.DAY_OF_YEAR)
        val day2 = calendar2.get(Calendar.DAY_OF_YEAR)
        // Comparing the year first covers Dec 31 to Jan 1, where the day of year drops; a clock
        // set back yields false.
        return year2 > year1 || (year2 == year1 && day2 > day1)
    }

    /**
     * 计算海外的逻辑。判断上一次行为时间（启动时间）是否已超过24小时。
     */
    private fun isCrossed24Hours(time1: Long, time2: Long): Boolean {
        return time2 - time1 >= 24 * 60 * 60 * 1000
    }

    private fun isDomestic(country: Country): Boolean {
        return country == Country.CN
    }
}
