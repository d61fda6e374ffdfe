package com.melteno.statistics.usecase.reyun.game

import android.app.Application
import com.melteno.data.statistics.repository.GameStatisticsRepository
import com.melteno.data.statistics.repository.TimeStatisticsRepository
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 前台时长统计用例
 */
class GameForegroundTimeTrackingUseCase(
    private val ioDispatcher: CoroutineDispatcher,
    private val timeStatisticsRepository: TimeStatisticsRepository,
    private val gameStatisticsRepository: GameStatisticsRepository,
    private val saveAppFrontGroundTimeUsecase: SaveAppFrontGroundTimeUsecase,
    private val coroutineScope: CoroutineScope
) {
    /**
     * Holds the running timer's scope; null means no timer is active.
     */
    private var scope: CoroutineScope? = null

    /**
     * The listening started by invoke; a new invoke replaces it, and cancel ends it.
     */
    private var collector: Job? = null

    operator fun invoke(application: Application) {
        collector?.cancel()
        collector = coroutineScope.launch(ioDispatcher) {
            // 监听应用前后台变化, 应用在前台则开始计时, 在后台则停止计时
            gameStatisticsRepository.isAppOnForeground(application).collect {
                // Each foreground signal starts a new timer, and each background signal cancels
                // the current one.
                if (it) {
                    startTrackingTime()
                } else {
                    stopTrackingTime()
                }
            }
        }

    }

    /**
     * 开始计时
     */
    suspend fun startTrackingTime() {
        // A timer still running is cancelled first, also one a replaced listening started, so
        // only one timer counts.
        scope?.cancel()
        scope = CoroutineScope(ioDispatcher)
        scope?.launch(ioDispatcher) {
            // 读取累计时长
            val result = timeStatisticsRepository.getFrontGroundTime().first()
            // second为单位
            var timeSecond = result.first
            // 执行计时循环
            while (isActive) {
                // Time is counted only after each full 10 s wait, so a foreground stay shorter
                // than 10 s adds nothing.
                delay(DURATION_SECOND)
                // 累加计时
                timeSecond += DURATION_SECOND.div(1000).toInt()
                // 持久化最新时长
                saveAppFrontGroundTimeUsecase(timeSecond, TimeUnit.SECONDS)
            }
        }

    }

    /**
     * 停止计时
     */
    fun stopTrackingTime() {
        // Cancelling the scope ends the while loop at the next delay, so at most the last partial
        // interval is lost.
        scope?.cancel()
        scope = null
    }

    /**
     * Stops listening to the foreground changes and the running timer, until invoke starts again.
     */
    fun cancel() {
        collector?.cancel()
        collector = null
        stopTrackingTime()
    }


    companion object {
        /**
         * Ten seconds in milliseconds; the loop adds 10000 / 1000 = 10 seconds per tick.
         */
        const val DURATION_SECOND = 10000L
        const val TAG = "[Statistics]: GameForegroundTimeTrackingUseCase"
    }
}
