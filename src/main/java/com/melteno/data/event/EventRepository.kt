/*
 * Contract for storing, observing and loading the event config, used by EventCoreImp and
 * LoadEventConfigUsecase.
 */
package com.melteno.data.event

import android.content.Context
import com.melteno.common.model.event.EventConfig
import kotlinx.coroutines.flow.Flow

interface EventRepository {
    fun saveEventConfig(eventConfig: EventConfig)
    fun getEventConfig(): Flow<EventConfig?>
    fun loadEventConfig(context: Context)
}
