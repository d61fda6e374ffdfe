package com.melteno.statistics.di

import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/**
 * The statistics core's own Koin, apart from any global one.
 */
object StatisticsKoinContext {
    val koinApplication: KoinApplication = koinApplication {
        // Shares coreModule with the event context, but each context builds its own instances.
        modules(coreModule, statisticsModule)
    }
}
