/*
 * StatisticsCoreImp implements StatisticsCore by passing each call to a use case that Koin
 * supplies through StatisticsCoreKoinComponent, so it keeps almost no logic of its own. The
 * country from StatisticsCoreInitializer is read once and then passed to the revenue-update and
 * statistics-read use cases. Revenue updates go to the Reyun use case, the Taichi use case, both
 * or neither, depending on the flags in StatisticsCoreInitializer.currentToolKitConfig. Those
 * flags are read again on every call. The top revenue config is the one blocking call, and the
 * Taichi revenue stream is handed out as a mutable shared flow.
 */
package com.melteno.statistics

import android.app.Application

import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType
import com.melteno.common.model.statistics.StatisticsData
import com.melteno.common.model.toprevenue.TopRevenue
import com.melteno.statistics.di.StatisticsCoreKoinComponent
import com.melteno.statistics.usecase.reyun.GetStatisticsDataUsecase
import com.melteno.statistics.usecase.reyun.ad.RecordAdClickedUseCase
import com.melteno.statistics.usecase.reyun.ad.RecordAdViewedUseCase
import com.melteno.statistics.usecase.reyun.game.GameForegroundTimeTrackingUseCase
import com.melteno.statistics.usecase.reyun.game.GetFirstLaunchTimeUsecase
import com.melteno.statistics.usecase.reyun.game.IncreaseAppOpenCountUsecase
import com.melteno.statistics.usecase.reyun.game.SaveAppFrontGroundTimeUsecase
import com.melteno.statistics.usecase.reyun.game.SaveFirstLaunchTimeUsecase
import com.melteno.statistics.usecase.reyun.game.SaveLastLaunchTimeUsecase
import com.melteno.statistics.usecase.reyun.game.SetPlayerLevelUsecase
import com.melteno.statistics.usecase.reyun.game.SetVictoryCountUsecase
import com.melteno.statistics.usecase.reyun.revenue.GetTopRevenueUsecase
import com.melteno.statistics.usecase.reyun.revenue.UpdateRevenueUsecase
import com.melteno.statistics.usecase.taichi.GetTaichiRevenueUpdatedUsecase
import com.melteno.statistics.usecase.taichi.UpdateTaichiRevenueUsecase

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first

import org.koin.core.component.inject

internal class StatisticsCoreImp : StatisticsCoreKoinComponent(), StatisticsCore {

    /**
     * Each `by inject()` field is a Koin lazy delegate, so its use case is resolved on first
     * access, not when the class is built. A missing definition only fails when the method that
     * uses that field first runs.
     */
    private val saveAppFrontGroundTimeUsecase: SaveAppFrontGroundTimeUsecase by inject()
    private val gameForegroundTimeTrackingUseCase: GameForegroundTimeTrackingUseCase by inject()
    private val setVictoryCountUsecase: SetVictoryCountUsecase by inject()
    private val recordAdViewedUseCase: RecordAdViewedUseCase by inject()
    private val updateRevenueUsecase: UpdateRevenueUsecase by inject()
    private val getStatisticsDataUsecase: GetStatisticsDataUsecase by inject()
    private val recordAdClickedUseCase: RecordAdClickedUseCase by inject()
    private val setPlayerLevelUsecase: SetPlayerLevelUsecase by inject()
    private val increaseAppOpenCountUsecase: IncreaseAppOpenCountUsecase by inject()
    private val getTopRevenueUsecase: GetTopRevenueUsecase by inject()
    private val getFirstLaunchTimeUsecase: GetFirstLaunchTimeUsecase by inject()
    private val saveFirstLaunchTimeUsecase: SaveFirstLaunchTimeUsecase by inject()
    private val saveLastLaunchTimeUsecase: SaveLastLaunchTimeUsecase by inject()
    private val updateTaichiRevenueUsecase: UpdateTaichiRevenueUsecase by inject()
    private val getTaichiRevenueUpdatedUsecase: GetTaichiRevenueUpdatedUsecase by inject()
    /**
     * The country is read from StatisticsCoreInitializer the first time updateRevenue reaches the
     * Reyun branch or getStatisticsData is called. That value is kept for the life of this
     * instance, so later changes to currentCountry are not seen here.
     */
    private val country by lazy {
        StatisticsCoreInitializer.currentCountry
    }

    override fun setGameTime(time: Int, unit: TimeUnit) {
        saveAppFrontGroundTimeUsecase.invoke(time, unit)
    }

    override fun startFrontGroundTimeTracking(application: Application) {
        gameForegroundTimeTrackingUseCase.invoke(application)
    }

    /**
     * Stops the tracking started by startFrontGroundTimeTracking through the same use case
     * instance, so a later foreground does not start it again.
     */
    override fun cancelFrontGroundTimeTracking() {
        gameForegroundTimeTrackingUseCase.cancel()
    }

    override fun setVictoryCount(count: Int) {
        setVictoryCountUsecase.invoke(count)
    }

    override fun recordAdViewed(adType: AdType, adLevel: AdLevel) {
        recordAdViewedUseCase.invoke(adType, adLevel)
    }

    override fun updateRevenue(revenue: Double) {
        // The two flags are checked on their own, not as alternatives. With both true, a revenue
        // of 0.5 is sent to both use cases. With both false, the call does nothing. Only the Reyun
        // path gets the country.
        if (StatisticsCoreInitializer.currentToolKitConfig.isSupportedReyun) {
            /**
             * 睿云统计逻辑
             */
            updateRevenueUsecase.invoke(revenue, country)
        }
        if (StatisticsCoreInitializer.currentToolKitConfig.isSupportedTaichi) {
            /**
             * 太极统计逻辑
             */
            updateTaichiRevenueUsecase.invoke(revenue)
        }
    }

    override fun getStatisticsData(): Flow<StatisticsData> {
        // Evaluating country here triggers its lazy read if it has not happened yet.
        return getStatisticsDataUsecase.invoke(country)
    }

    override fun recordAdClicked(adType: AdType, adLevel: AdLevel) {
        recordAdClickedUseCase.invoke(adType, adLevel)
    }

    override fun setPlayerLevel(level: Int) {
        setPlayerLevelUsecase.invoke(level)
    }

    override fun increaseAppOpenCount() {
        increaseAppOpenCountUsecase.invoke()
    }

    /**
     * runBlocking throws InterruptedException if the waiting thread is interrupted, and this
     * annotation lets Java callers catch it as a checked exception.
     */
    @Throws(InterruptedException::class)
    override fun getTopRevenueConfig(): TopRevenue? {
        // The calling thread blocks until the use case's flow emits once. A null emission is
        // returned as null, and a flow that completes without emitting makes first() throw
        // NoSuchElementException.
        return runBlocking {
            getTopRevenueUsecase.invoke().first()
        }
    }

    override fun getFirstLaunchTime(): Long {
        return getFirstLaunchTimeUsecase.invoke()
    }

    override fun saveFirstLaunchTime(timestamp: Long) {
        saveFirstLaunchTimeUsecase.invoke(timestamp)
    }

    override fun saveLastLaunchTime(time: Long) {
        saveLastLaunchTimeUsecase.invoke(time)
    }

    /**
     * The declared type is mutable, so callers can emit into this flow as well as collect from it.
     */
    override fun getRevenueUpdated(): MutableSharedFlow<Double> {
        return getTaichiRevenueUpdatedUsecase.invoke()
    }

    companion object {
        private const val TAG = "[Statistics]StatisticsCoreImp"
    }
}
