package com.melteno.eventusecase.di

import com.melteno.statistics.di.coreModule
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/**
 * The event core's own Koin, apart from any global one.
 */
object EventKoinContext {
    val koinApplication: KoinApplication = koinApplication {
        // coreModule is loaded here too, so this context has its own dispatcher, scope and
        // fetcher.
        modules(coreModule, eventModule)
    }
}
