/*
 * Declares the contract for collecting app statistics, such as launch times, app-open count, ad
 * views and clicks, revenue, victories, player level and foreground time.
 */
package com.melteno.statistics

import android.app.Application
import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType
import com.melteno.common.model.statistics.StatisticsData
import com.melteno.common.model.toprevenue.TopRevenue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

interface StatisticsCore {
    /**
     * This call may block, so callers must handle InterruptedException and avoid calling it on
     * the main thread.
     */
    @Throws(InterruptedException::class)
    fun getTopRevenueConfig(): TopRevenue?
    fun getRevenueUpdated(): MutableSharedFlow<Double>
    fun getStatisticsData(): Flow<StatisticsData>
    fun getFirstLaunchTime(): Long

    fun updateRevenue(revenue: Double)

    fun increaseAppOpenCount() // 添加打开APP次数的方法

    fun recordAdViewed(adType: AdType, adLevel: AdLevel) // 记录展示的广告

    fun recordAdClicked(adType: AdType, adLevel: AdLevel) // 记录点击的广告

    fun setVictoryCount(count: Int)

    fun setPlayerLevel(level: Int)

    /**
     * Pair with cancelFrontGroundTimeTracking to stop the tracking this starts.
     */
    fun startFrontGroundTimeTracking(application: Application) // 开始统计前台运行时

    fun cancelFrontGroundTimeTracking()
    /**
     * The unit tells how to read time, for example 5 with TimeUnit.MINUTES means five minutes.
     */
    fun setGameTime(time: Int, unit: TimeUnit)        // 设置统计时间
    fun saveFirstLaunchTime(timestamp: Long)        // 保存首次进入时间

    fun saveLastLaunchTime(time: Long)        // 保存最后打开APP的时间
}
