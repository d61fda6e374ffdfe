/*
 * Single entry point of the SDK. init sets up both cores for one country, and the listener setters
 * then hand callbacks to use cases that run on an app-long IO scope. init must come first:
 * setEventListener reads the lateinit cores and throws before init, and setTaichiEventListener
 * does nothing until init has run.
 */
package com.melteno.domain.sdk

import android.app.Application
import com.melteno.common.model.config.ToolKitConfig
import com.melteno.common.model.event.EventListener
import com.melteno.common.model.statistics.Country
import com.melteno.domain.sdk.listener.TaichiEventListener
import com.melteno.domain.sdk.usecase.SetEventListenerUsecase
import com.melteno.domain.sdk.usecase.SetTaichiEventListenerUsecase
import com.melteno.eventusecase.EventCore
import com.melteno.eventusecase.EventCoreImp
import com.melteno.eventusecase.EventCoreInitializer
import com.melteno.statistics.StatisticsCore
import com.melteno.statistics.StatisticsCoreImp
import com.melteno.statistics.StatisticsCoreInitializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Entry of the statistics and event cores.
 */
object ToolKit {
    /**
     * SupervisorJob stops one failed listener coroutine from cancelling the others in this scope.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private lateinit var eventCore: EventCore
    private var setTaichiEventListenerUsecase: SetTaichiEventListenerUsecase? = null

    lateinit var statisticsCore: StatisticsCore
        private set

    /**
     * Starts both cores for the config's country, counts this app open, saves the first launch
     * (which is also the first counted login day) once, and starts tracking foreground time.
     */
    fun init(application: Application, config: ToolKitConfig) {
        val country = Country.fromCode(config.country)
        StatisticsCoreInitializer.init(application, country, config.isTestMode, config)
        // EventCoreImp.getEventList reads EventCoreInitializer.currentCountry, so both
        // initializers run before the cores are built.
        EventCoreInitializer.init(application, country = country, toolKitConfig = config)
        statisticsCore = StatisticsCoreImp()
        eventCore = EventCoreImp()
        // Built once per init, so repeated setTaichiEventListener calls share one use case. The
        // field stays null until this line runs.
        setTaichiEventListenerUsecase = SetTaichiEventListenerUsecase(eventCore, statisticsCore, coroutineScope)
        statisticsCore.increaseAppOpenCount()
        // A stored 0 means no first launch has been saved. The first and last launch times then
        // get the same instant, so they agree from the start.
        if (statisticsCore.getFirstLaunchTime() == 0L) {
            val now = System.currentTimeMillis()
            statisticsCore.saveFirstLaunchTime(now)
            statisticsCore.saveLastLaunchTime(now)
        }
        statisticsCore.startFrontGroundTimeTracking(application)
    }

    fun setEventListener(listener: EventListener) {
        // Each call builds a new use case that runs on Dispatchers.IO inside the shared scope.
        // Earlier listeners' coroutines keep running in that scope.
        SetEventListenerUsecase(Dispatchers.IO, statisticsCore, eventCore, coroutineScope).invoke(listener)
    }

    fun setTaichiEventListener(listener: TaichiEventListener) {
        setTaichiEventListenerUsecase?.invoke(listener)
    }
}
