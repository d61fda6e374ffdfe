/*
 * Persists a TaichiEventList as one JSON string under a single Preferences DataStore key and reads
 * it back as a Flow. Saving serializes with the shared Gson instance inside edit, replacing any
 * earlier list. Reading maps each emission of the store's data: it gives null while the key is
 * absent, and otherwise logs the JSON and parses it.
 */
package com.melteno.data.taichi.datastore

import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.melteno.data.taichi.datastore.model.TaichiEventList
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class TaichiDataSourceImp(
    private val taichiPreferences: DataStore<Preferences>,
) : TaichiDataSource {

    override suspend fun saveTaichiEventList(eventList: TaichiEventList) {
        val eventListJson = gson.toJson(eventList)
        taichiPreferences.edit { preferences ->
            preferences[TAICHI_EVENT_LIST_KEY] = eventListJson
        }
    }

    override fun getTaichiEventList(): Flow<TaichiEventList?> {
        return taichiPreferences.data.map { preferences ->
            preferences[TAICHI_EVENT_LIST_KEY]?.let { eventListJson ->
                Log.i(TAG, "getTaichiEventList: $eventListJson")
                // Gson's fromJson throws on malformed JSON, so a corrupt stored value would
                // surface as an exception in the collector.
                gson.fromJson(eventListJson, TaichiEventList::class.java)
            }
        }
    }

    companion object {
        const val TAG = "TaichiDataSourceImp"
        private val TAICHI_EVENT_LIST_KEY = stringPreferencesKey("taichi_event_list")
        private val gson = Gson()
    }
}
