/*
 * Stores the country, test flag and toolkit config in process-wide properties for other code to
 * read, then attaches the Android context to the module's own Koin application. It starts that
 * application as the global Koin only when no Koin is running yet and the caller allows it. Call
 * init before reading any of these properties, or the reads throw.
 */
package com.melteno.statistics

import android.content.Context
import com.melteno.common.model.config.ToolKitConfig
import com.melteno.common.model.statistics.Country
import com.melteno.statistics.di.StatisticsCoreKoinComponent
import com.melteno.statistics.di.StatisticsKoinContext
import com.melteno.statistics.usecase.reyun.revenue.LoadTopRevenueUseCase
import kotlin.properties.Delegates
import org.koin.android.ext.koin.androidContext
import org.koin.core.component.inject
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin

/**
 * 统计模块初始化器
 */
object StatisticsCoreInitializer : StatisticsCoreKoinComponent() {

    lateinit var currentCountry: Country

    /**
     * Delegates.notNull throws IllegalStateException if this is read before init assigns it.
     */
    var isTestMode: Boolean by Delegates.notNull()
    lateinit var currentToolKitConfig: ToolKitConfig

    private val loadTopRevenueUseCase: LoadTopRevenueUseCase by inject()

    fun init(
        context: Context,
        country: Country,
        isTest: Boolean,
        toolKitConfig: ToolKitConfig,
        needStartKoin: Boolean = true,
    ) {
        currentCountry = country
        isTestMode = isTest
        currentToolKitConfig = toolKitConfig

        // The context is attached before the check below, so it is set even when startKoin is
        // skipped.
        initKoinApplication(context)
        if (!isKoinStarted() && needStartKoin) startKoin(StatisticsKoinContext.koinApplication)
    }

    /**
     * 初始化 Koin
     */
    private fun initKoinApplication(applicationContext: Context) {
        StatisticsKoinContext.koinApplication.androidContext(applicationContext)
    }

    /**
     * 检查Koin是否已开启
     */
    private fun isKoinStarted(): Boolean {
        // GlobalContext.getOrNull returns null until some Koin application has been started in the
        // process.
        return GlobalContext.getOrNull() != null
    }
}
