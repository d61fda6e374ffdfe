/*
 * Prepares the event module's Koin container with the Android context and stores the country and
 * toolkit config. It starts Koin only when no global instance exists and the caller allows it. It
 * then triggers whichever configuration loads the config enables. Both use cases are injected
 * lazily, so they are resolved inside init only after the container has been set up.
 */
package com.melteno.eventusecase

import android.content.Context

import com.melteno.common.model.config.ToolKitConfig
import com.melteno.common.model.statistics.Country
import com.melteno.eventusecase.di.EventCoreKoinComponent
import com.melteno.eventusecase.di.EventKoinContext
import com.melteno.eventusecase.usecase.LoadEventConfigUsecase
import com.melteno.eventusecase.usecase.LoadTaichiEventConfigUsecase

import org.koin.android.ext.koin.androidContext
import org.koin.core.component.inject
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin

object EventCoreInitializer :EventCoreKoinComponent() {
    private val TAG = "[Event]EventCoreInitializer"

    /**
     * Reading this before init has run throws UninitializedPropertyAccessException, as does
     * reading toolKitConfig.
     */
    lateinit var currentCountry: Country

    private val loadEventConfigUsecase: LoadEventConfigUsecase by inject()
    private val loadTaichiEventConfigUsecase: LoadTaichiEventConfigUsecase by inject()

    lateinit var toolKitConfig: ToolKitConfig

    fun init(
         context: Context,
         needStartKoin: Boolean = true,
         country: Country = Country.CN,
         toolKitConfig: ToolKitConfig
    ) {
        initKoinApplication(context)
        currentCountry = country


        this.toolKitConfig = toolKitConfig
        // startKoin throws if a global Koin application is already running, so it is skipped in
        // that case, or when needStartKoin is false.
        if (!isKoinStarted() && needStartKoin) {
            startKoin(EventKoinContext.koinApplication)
        }

        if (toolKitConfig.isSupportedReyun) {
            loadEventConfigUsecase.invoke(context)
        }

        if (toolKitConfig.isSupportedTaichi) {
            val packageName = context.packageName
            loadTaichiEventConfigUsecase.invoke(packageName)
        }
    }

    private fun initKoinApplication(applicationContext: Context) {
        EventKoinContext.koinApplication.androidContext(applicationContext)
    }

    private fun isKoinStarted(): Boolean {
        return GlobalContext.getOrNull() != null
    }
}
