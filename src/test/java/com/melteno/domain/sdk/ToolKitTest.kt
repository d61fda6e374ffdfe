/*
 * Drives ToolKit's statistics and event cores under Robolectric. Each test reads the counters from
 * the statistics data flow and compares them with a snapshot taken first, because the stores
 * persist across tests in the process. start() calls ToolKit.init with a fixed config whose fourth
 * argument turns the taichi path on. await() polls snapshots until a predicate holds or its
 * deadline passes. Tests that use listeners collect the callbacks in bounded blocking queues and
 * poll them with timeouts, so a missing callback shows up as null instead of a hang.
 */
package com.melteno.domain.sdk

import android.app.Activity
import android.app.Application
import com.melteno.common.model.config.ToolKitConfig
import com.melteno.common.model.event.Event
import com.melteno.common.model.event.EventListener
import com.melteno.common.model.json.JsonFetcher
import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType
import com.melteno.common.model.statistics.StatisticsData
import com.melteno.data.statistics.repository.AdStatisticsRepository
import com.melteno.data.taichi.datastore.model.TaichiEventItem
import com.melteno.data.taichi.datastore.model.TaichiEventList
import com.melteno.data.taichi.datastore.repository.TaichiEventRepository
import com.melteno.data.taichi.datastore.repository.TaichiEventRepositoryImpl
import com.melteno.domain.sdk.listener.TaichiEventListener
import com.melteno.eventusecase.di.EventKoinContext
import com.melteno.statistics.di.StatisticsKoinContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The jobs of the statistics and event cores, started as ToolKitHelper starts them. The cores keep
 * their stores for the whole process, as in the app, so each test compares with what was there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the test wires the parts it needs, not GlobalApplication
class ToolKitTest {
    /**
     * Every test uses the same country and flags; only the taichi flag varies.
     */
    private fun start(taichi: Boolean = false) =
        ToolKit.init(RuntimeEnvironment.getApplication(), ToolKitConfig("us", false, true, taichi))

    /**
     * Takes just the first emission of the flow, so each call is a single point-in-time read that
     * blocks the test thread.
     */
    private fun snapshot(): StatisticsData = runBlocking { ToolKit.statisticsCore.getStatisticsData().first() }

    /** Reads the counters every 100 ms until they meet the predicate. */
    private fun await(timeoutMillis: Long = 20_000, predicate: (StatisticsData) -> Boolean): StatisticsData {
        // The deadline is checked only after a failed predicate. If the sleep runs past the
        // deadline, the next snapshot still gets one more check before failing.
        val deadline = System.currentTimeMillis() + timeoutMillis
        var data = snapshot()
        while (!predicate(data)) {
            if (System.currentTimeMillis() > deadline) {
                // The failure message carries the last snapshot read, so the counters that fell
                // short are visible.
                throw AssertionError("not met: $data")
            }
            Thread.sleep(100)
            data = snapshot()
        }
        return data
    }

    @Test
    fun startCountsTheOpenSavesTheFirstLaunchAndTracksForegroundTime() {
        start()
        // The open count is kept so the next await can be relative to it and not to a fixed
        // number.
        val opens = await { it.appOpenCount > 0 }.appOpenCount
        val frontTime = snapshot().frontTime
        // A second init must count another open on top of the first.
        start()
        await { it.appOpenCount > opens }
        assertTrue(ToolKit.statisticsCore.getFirstLaunchTime() > 0)
        assertEquals(1, snapshot().timeWindow)
        // The longer 25 s timeout leaves room for the foreground time to grow by 10 past the value
        // read before the second start.
        await(25_000) { it.frontTime >= frontTime + 10 }
    }

    @Test
    fun cancelledForegroundTrackingStaysOffWhenTheAppComesBack() {
        start()
        Thread.sleep(500) // the start listens to the foreground
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        // Cancelled while the activity is resumed, so the pause, stop and restart that follow must
        // not start tracking again.
        ToolKit.statisticsCore.cancelFrontGroundTimeTracking()
        screen.pause().stop()
        Thread.sleep(500) // the app is in the background
        val frontTime = snapshot().frontTime
        screen.start()
        // Waits longer than the first test needs to see foreground time grow by 10, so tracking
        // left running would have moved frontTime.
        Thread.sleep(11_000)
        assertEquals(frontTime, snapshot().frontTime)
    }

    @Test
    fun adRevenueAddsToTheLifetimeValue() {
        start()
        val ltv = snapshot().ltv
        ToolKit.statisticsCore.updateRevenue(0.002)
        // Compared within 1e-9 because the stored sum need not equal ltv + 0.002 exactly in
        // floating point.
        await { Math.abs(it.ltv - (ltv + 0.002)) < 1e-9 }
    }

    @Test
    fun adViewsAndClicksAreCountedByTypeAndLevel() {
        start()
        val ads: AdStatisticsRepository = StatisticsKoinContext.koinApplication.koin.get()
        // Reads three counters: high-level interstitial views, low-level rewarded clicks, and
        // interstitial clicks asked for with a null level.
        fun counts() = runBlocking {
            listOf(
                ads.getAdViewCount(AdType.INTERSTITIAL, AdLevel.HIGH).first(),
                ads.getAdClickCount(AdType.REWARDED, AdLevel.LOW).first(),
                ads.getAdClickCount(AdType.INTERSTITIAL, null).first(),
            )
        }
        // Totals and per-kind counts are both read before recording, so the checks stay relative
        // to what earlier tests stored.
        val before = snapshot()
        val (highInterstitialViews, lowRewardedClicks, interstitialClicks) = counts()
        ToolKit.statisticsCore.recordAdViewed(AdType.INTERSTITIAL, AdLevel.HIGH)
        ToolKit.statisticsCore.recordAdViewed(AdType.REWARDED, AdLevel.LOW)
        ToolKit.statisticsCore.recordAdClicked(AdType.REWARDED, AdLevel.LOW)
        // Two views and one click were recorded, so the totals move by exactly 2 and 1.
        await { it.adViewCount == before.adViewCount + 2 && it.adClickCount == before.adClickCount + 1 }
        // Only the high interstitial view and the low rewarded click move. The interstitial click
        // count stays the same, since no interstitial was clicked.
        assertEquals(listOf(highInterstitialViews + 1, lowRewardedClicks + 1, interstitialClicks), counts())
    }

    @Test
    fun victoryCountAndPlayerLevelAreStored() {
        start()
        ToolKit.statisticsCore.setVictoryCount(7)
        ToolKit.statisticsCore.setPlayerLevel(12)
        await { it.victoryCount == 7 && it.playerLevel == 12 }
    }

    @Test
    fun aDayAfterTheLastCountedLaunchIsANewLoginDay() {
        start()
        val loginDay = snapshot().loginDay
        // No further start() follows, so loginDay must rise from the moved last-launch time alone;
        // 25 hours back is more than a full day.
        ToolKit.statisticsCore.saveLastLaunchTime(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25))
        await { it.loginDay > loginDay }
    }

    @Test
    fun theBundledEventConfigFiresItsMatchingEventOnce() {
        start()
        // Both starts come before the listener is set, and the listener still receives the bundled
        // config's matching event.
        start()
        val fired = ArrayBlockingQueue<List<Event>>(10)
        val errors = ArrayBlockingQueue<Throwable>(10)
        ToolKit.setEventListener(object : EventListener {
            override fun onSuccess(events: List<Event>, statisticsData: StatisticsData) {
                fired.add(events)
            }

            override fun onError(throwable: Throwable) {
                errors.add(throwable)
            }
        })
        // Waits up to 5 s; a null here fails the equality below.
        val events = fired.poll(5, TimeUnit.SECONDS)
        assertEquals(listOf(Event("app_open_2", "firebase", "", 100.0)), events)
        // Changing the data again must not fire the same event a second time, so the 1 s poll
        // stays empty.
        ToolKit.statisticsCore.setPlayerLevel(snapshot().playerLevel + 1)
        assertEquals(null, fired.poll(1, TimeUnit.SECONDS))
        // peek leaves the queue as it is; any error reported during the test fails here.
        assertEquals(null, errors.peek())
    }

    @Test
    fun taichiRevenueIsHandedOnInSplitEvents() {
        // The repository is taken from the event Koin context before start(taichi = true) runs.
        val taichi: TaichiEventRepository = EventKoinContext.koinApplication.koin.get()
        start(taichi = true)
        runBlocking {
            // One item with base 0.01 and no countries; the other two numbers are passed by
            // position.
            taichi.saveTaichiEventList(TaichiEventList(listOf(TaichiEventItem("taichi_0_01", emptyList(), 0.01, 0.01, 0.01))))
        }
        val handed = ArrayBlockingQueue<List<Pair<TaichiEventItem, Double>>>(10)
        ToolKit.setTaichiEventListener(object : TaichiEventListener {
            override fun onSuccess(list: List<Pair<TaichiEventItem, Double>>) {
                handed.add(list)
            }

            override fun onError(throwable: Throwable) {
                // An error is queued as an empty list, so it fails the comparison instead of
                // running into the timeout.
                handed.add(emptyList())
            }
        })
        ToolKit.statisticsCore.updateRevenue(0.025)
        // The !! turns a 5 s timeout into a failure.
        val split = handed.poll(5, TimeUnit.SECONDS)!!
        // Revenue 0.025 in chunks of 0.01 hands on two events of 0.01 each; the 0.005 left is not
        // handed on in this call.
        assertEquals(listOf("taichi_0_01" to 0.01, "taichi_0_01" to 0.01), split.map { it.first.event_name to it.second })
    }

    @Test
    fun theTaichiConfigReadsAnEmptySplitAsNone() {
        start()
        val fetched = object : JsonFetcher {
            // Returns fixed JSON for any URL, so the repository parses it without touching the
            // network.
            override fun fetchJsonFromUrl(url: String) =
                """[{"event_name":"taichi_1","country_code":[],"base":0.5,"split_start":"","split_divide":""}]"""
        }
        val config = runBlocking {
            TaichiEventRepositoryImpl(EventKoinContext.koinApplication.koin.get(), fetched, "https://config.example/").getTaichiEventListFromUrl("solitaire")
        }
        // The empty split_start and split_divide strings read as none, so the item equals one
        // built only from name, countries and base.
        assertEquals(listOf(TaichiEventItem("taichi_1", emptyList(), 0.5)), config?.eventItems)
    }
}
