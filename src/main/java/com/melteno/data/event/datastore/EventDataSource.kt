/*
 * Persists an EventConfig as one Gson JSON string under a single preferences key. Reads map each
 * DataStore emission back to an object, or to null while the key is absent.
 */
package com.melteno.data.event.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import com.melteno.common.model.event.EventConfig
import com.google.gson.Gson

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class EventDataSource(
    private val eventPreferences: DataStore<Preferences>
) {
    companion object {
        private val EVENT_CONFIG_KEY = stringPreferencesKey("event_config_key")
    }

    fun getEventConfig(): Flow<EventConfig?> = eventPreferences.data.map { preferences ->
        preferences[EVENT_CONFIG_KEY]?.let { json ->
            Gson().fromJson(json, EventConfig::class.java)
        }
    }

    suspend fun saveEventConfig(eventConfig: EventConfig) {
        // Serialization runs inside the edit transaction, so the new JSON replaces the previous
        // value in one atomic write.
        eventPreferences.edit {
            val json = Gson().toJson(eventConfig)
            it[EVENT_CONFIG_KEY] = json
        }
    }
}
