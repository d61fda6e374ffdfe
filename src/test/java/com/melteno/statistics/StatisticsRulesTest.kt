/*
 * Plain JVM checks, with no Robolectric runner, of the rules the statistics jobs use. The first is
 * matching actual statistics against a condition through StatisticsDataWrapper equality. The
 * others are reading the remote event config with a Gson adapter for int fields, counting login
 * days per country against an in-memory launch store, and splitting taichi revenue into whole
 * chunks. The tests share no state: each builds its own data.
 */
package com.melteno.statistics

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.melteno.common.model.event.EventConfigItem
import com.melteno.common.model.event.StringToIntegerTypeAdapter
import com.melteno.common.model.statistics.Country
import com.melteno.common.model.statistics.StatisticsData
import com.melteno.data.statistics.repository.TimeStatisticsRepository
import com.melteno.data.taichi.datastore.model.TaichiEventItem
import com.melteno.data.taichi.datastore.model.TaichiEventList
import com.melteno.data.taichi.datastore.model.toSplitRevenue
import com.melteno.eventusecase.matcher.StatisticsDataWrapper
import com.melteno.statistics.usecase.reyun.game.GetLoginDaysUsecase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar
import java.util.concurrent.TimeUnit

/** The rules the statistics jobs rest on: event conditions and config, login days by country, the revenue split. */
class StatisticsRulesTest {
    /**
     * Equality of the two wrappers is the matching rule. It is not symmetric data equality, since
     * the actual and condition values differ.
     */
    private fun meets(actual: StatisticsData, condition: StatisticsData) =
        StatisticsDataWrapper(actual) == StatisticsDataWrapper(condition)

    @Test
    fun aConditionOfZeroSetsNoConstraintAndTheWindowBoundsTheDay() {
        val actual = StatisticsData(timeWindow = 3, loginDay = 2, appOpenCount = 5, ltv = 0.04)
        // A window of 7 with 5 opens against a required 2 matches.
        assertTrue(meets(actual, StatisticsData(timeWindow = 7, appOpenCount = 2)))
        // A required victory count of 1 is not met by the default 0.
        assertFalse(meets(actual, StatisticsData(timeWindow = 7, victoryCount = 1)))
        // ltv 0.04 falls short of the 0.05 asked for.
        assertFalse(meets(actual, StatisticsData(timeWindow = 7, ltv = 0.05)))
        // A window of 2 no longer matches this data, though the opens still meet the condition.
        assertFalse(meets(actual, StatisticsData(timeWindow = 2, appOpenCount = 2)))
        // With the window left at zero the condition does not match, even though the opens are
        // met.
        assertFalse(meets(actual, StatisticsData(appOpenCount = 2)))
    }

    @Test
    fun theRemoteEventConfigReadsPastANullNumber() {
        // as EventRepositoryImp reads the fetched config
        val gson = GsonBuilder().registerTypeAdapter(Int::class.javaPrimitiveType, StringToIntegerTypeAdapter()).create()
        val items: List<EventConfigItem> = gson.fromJson(
            """[{"name":"open","condition":{"timeWindow":null,"appOpenCount":"2"}}]""", object : TypeToken<List<EventConfigItem>>() {}.type)
        assertEquals(StatisticsData(appOpenCount = 2), items[0].condition)
    }

    /** Launch times and login days kept in memory. */
    private class Launches(var lastLaunch: Long, var loginDays: Int = 1) : TimeStatisticsRepository {
        /**
         * These rules need no foreground time, so the flow emits nothing.
         */
        override fun getFrontGroundTime(): Flow<Pair<Int, TimeUnit>> = emptyFlow()
        override suspend fun saveFrontGroundTime(time: Int, timeUnit: TimeUnit) {}
        override suspend fun getLastLaunchTime() = lastLaunch
        /**
         * Saving replaces the stored time, so a later call on the same store sees what the use
         * case saved.
         */
        override suspend fun saveLastLaunchTime(timestamp: Long) {
            lastLaunch = timestamp
        }
        override fun getFirstLaunchTime() = 0L
        override suspend fun saveFirstLaunchTime(timestamp: Long) {}
        override suspend fun getLoginDays() = loginDays
        /**
         * The count grows in place, so one store keeps the days counted across calls.
         */
        override suspend fun incrementLoginDays() {
            loginDays++
        }
    }

    @Test
    fun chinaCountsANewDayAtMidnightOtherCountriesAfter24Hours() = runBlocking {
        val now = System.currentTimeMillis()
        // Seconds are cleared but milliseconds are not, so this midnight can be off by under a
        // second.
        val midnight = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }.timeInMillis
        // Yesterday, less than 24 hours ago.
        val beforeMidnight = (midnight + now - TimeUnit.HOURS.toMillis(24)) / 2
        // The launch time is the midpoint of midnight and now minus 24 h, which lies before
        // today's midnight but within the last 24 hours. China therefore counts a new day (1 + 1 =
        // 2), while the US does not.
        assertEquals(2, GetLoginDaysUsecase(Launches(beforeMidnight)).invoke(Country.CN))
        assertEquals(1, GetLoginDaysUsecase(Launches(beforeMidnight)).invoke(Country.US))
        val dayAgo = Launches(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(24))
        // A launch exactly 24 hours back meets the US rule.
        assertEquals(2, GetLoginDaysUsecase(dayAgo).invoke(Country.US))
        // A second call on the same store still gives 2, not 3.
        assertEquals(2, GetLoginDaysUsecase(dayAgo).invoke(Country.US))
    }

    @Test
    fun revenueIsSplitInWholeChunksAndTheRestWaitsForTheBase() {
        // Revenue 0.3 reaches split_start 0.2, so it is cut into three chunks of split_divide 0.1
        // and nothing is left.
        val split = TaichiEventItem("split", emptyList(), 0.05, split_start = 0.2, split_divide = 0.1, revenue = 0.3)
        // Revenue 0.04 is under the base 0.05, so it stays on the item and nothing is handed on.
        val base = TaichiEventItem("base", emptyList(), 0.05, revenue = 0.04)
        val events = TaichiEventList(listOf(split, base)).toSplitRevenue()
        assertEquals(listOf("split" to 0.1, "split" to 0.1, "split" to 0.1), events.map { it.first.event_name to it.second })
        assertEquals(0.0, split.revenue, 0.0)
        assertEquals(0.04, base.revenue, 0.0)
        // At 0.06 the base is reached. With no split set, all of it goes out as one event and the
        // item's revenue drops to 0.
        base.revenue = 0.06
        assertEquals(listOf("base" to 0.06), TaichiEventList(listOf(base)).toSplitRevenue().map { it.first.event_name to it.second })
        assertEquals(0.0, base.revenue, 0.0)
    }
}
