/*
 * Builds the snapshot that events are matched against by merging flows from the game, time and ad
 * repositories. combine waits until every source has emitted once, then emits again whenever any
 * of them changes, using the latest value of each.
 */
package com.melteno.statistics.usecase.reyun

import android.content.Context
import com.melteno.common.model.statistics.Country
import com.melteno.common.model.statistics.StatisticsData
import com.melteno.data.statistics.repository.AdStatisticsRepository
import com.melteno.data.statistics.repository.GameStatisticsRepository
import com.melteno.data.statistics.repository.TimeStatisticsRepository
import com.melteno.statistics.usecase.reyun.game.GetLoginDaysUsecase
import com.melteno.statistics.usecase.reyun.game.GetTimeWindowUsecase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * All stored counters as one snapshot, emitted again whenever any of them changes. The login day and
 * the time window are worked out at each emission; day1TopRank is the tier that day 1's revenue
 * reaches on the country's "day1" ladder.
 */
class GetStatisticsDataUsecase(
    private val gameStatisticsRepository: GameStatisticsRepository,
    private val timeStatisticsRepository: TimeStatisticsRepository,
    private val adStatisticsRepository: AdStatisticsRepository,
    private val getLoginDaysUsecase: GetLoginDaysUsecase,
    private val getTimeWindowUsecase: GetTimeWindowUsecase,
    private val context: Context,
) {
    operator fun invoke(country: Country): Flow<StatisticsData> {
        // The merge has two stages because the typed combine overloads take at most five flows.
        // This stage fills the four game and time counters. frontTime converts the stored time to
        // seconds, truncating, so (3, MINUTES) gives 180 and (1500, MILLISECONDS) gives 1.
        val counters = combine(
            gameStatisticsRepository.getAppOpenCount(),
            gameStatisticsRepository.getVictoryCount(),
            gameStatisticsRepository.getPlayerLevel(),
            timeStatisticsRepository.getFrontGroundTime(),
        ) { appOpenCount, victoryCount, playerLevel, (time, unit) ->
            StatisticsData(
                appOpenCount = appOpenCount,
                victoryCount = victoryCount,
                playerLevel = playerLevel,
                frontTime = unit.toSeconds(time.toLong()).toInt(),
            )
        }
        // The nested combine pairs the ladder with the ranks to stay within five flows. The time
        // window and the login day are computed inside the transform, so they are only refreshed
        // when some flow emits. With no revenue for day 1, 0.0 is ranked, which reaches no tier
        // unless a threshold is 0 or below. If a day appears twice, associate keeps the later
        // rank.
        return combine(
            counters,
            adStatisticsRepository.getAdViewCount(),
            adStatisticsRepository.getAdClickCount(),
            gameStatisticsRepository.getRevenueData(),
            combine(gameStatisticsRepository.getTopRevenue(context.packageName), gameStatisticsRepository.getAverageDayRankList(), ::Pair),
        ) { data, adViewCount, adClickCount, revenueData, (topRevenue, averageDayRanks) ->
            data.copy(
                timeWindow = getTimeWindowUsecase(),
                loginDay = getLoginDaysUsecase(country),
                ltv = revenueData.ltv(),
                day1TopRank = topRevenue.rank(country.name, "day1", revenueData.dayRevenue[1] ?: 0.0),
                averageDayRank = averageDayRanks.associate { it.day to it.rank },
                adViewCount = adViewCount,
                adClickCount = adClickCount,
            )
        }
    }
}
