/*
 * Thin use case that asks EventRepository to load the event config with the given Context.
 */
package com.melteno.eventusecase.usecase

import android.content.Context
import com.melteno.data.event.EventRepository

class LoadEventConfigUsecase(
    private val eventRepository: EventRepository,
) {
    operator fun invoke(context: Context) {
        eventRepository.loadEventConfig(context)
    }
}
