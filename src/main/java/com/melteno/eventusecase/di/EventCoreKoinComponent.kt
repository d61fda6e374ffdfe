/*
 * Makes inject() in subclasses resolve from the event core's own Koin.
 */
package com.melteno.eventusecase.di

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

abstract class EventCoreKoinComponent : KoinComponent {
    override fun getKoin(): Koin = EventKoinContext.koinApplication.koin
}
