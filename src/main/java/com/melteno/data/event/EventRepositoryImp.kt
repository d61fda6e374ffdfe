/*
 * Loads the event configuration into the preferences store once, and exposes the stored copy.
 * loadEventConfig runs on the given scope and dispatcher, and only when the store holds no config.
 * It then fetches a JSON list of EventConfigItem from a per-package URL, or reads the bundled
 * asset, and saves the result through EventDataSource. saveEventConfig and getEventConfig pass
 * straight through to that same data source, so every path shares one stored value.
 */
package com.melteno.data.event

import android.content.Context
import android.util.Log

import com.melteno.common.model.event.EventConfig
import com.melteno.common.model.event.EventConfigItem
import com.melteno.common.model.event.StringToIntegerTypeAdapter
import com.melteno.common.model.json.JsonFetcher
import com.melteno.data.event.datastore.EventDataSource
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class EventRepositoryImp(
    private val context: Context,
    private val eventDataSource: EventDataSource,
    private val ioDispatcher: CoroutineDispatcher,
    private val jsonFetcher: JsonFetcher,
    private val eventConfigURL: String,
    private val coroutineScope: CoroutineScope
) : EventRepository {
    companion object {
        const val TAG = "[Statistics]EventRepositoryImp"
    }

    override fun saveEventConfig(eventConfig: EventConfig) {
        // runBlocking holds the calling thread until the DataStore edit finishes, so a call from
        // the main thread stalls it for that long.
        runBlocking { eventDataSource.saveEventConfig(eventConfig) }
    }

    override fun getEventConfig(): Flow<EventConfig?> {
        return eventDataSource.getEventConfig()
    }

    private fun fetchConfigFromUrl(context: Context): EventConfig? {
        // The package name is the file stem. For example, base "cfg/" and package "a.b" give
        // "cfg/a.b.json".
        val urlPath = eventConfigURL + context.packageName + ".json"
        try {
            val json = jsonFetcher.fetchJsonFromUrl(urlPath)
            if (json.isNotEmpty()) {
                // The adapter is registered only for primitive Int fields, and only on this remote
                // path. The asset fallback parses with a plain Gson.
                val gson = GsonBuilder().registerTypeAdapter(
                    Int::class.javaPrimitiveType, StringToIntegerTypeAdapter()
                ).create()

                val listType = object : TypeToken<List<EventConfigItem>>() {}.type
                val eventConfigItemList: List<EventConfigItem> = gson.fromJson(json, listType)
                Log.d(TAG, "fetchConfigFromUrl: successfully fetched from $urlPath")
                Log.d(TAG, "fetchConfigFromUrl: config size: ${eventConfigItemList.size}")
                // Returning null means loadEventConfig saves nothing, so the next load will fetch
                // again.
                if (eventConfigItemList.isEmpty()) {
                    return null
                }
                return EventConfig(eventConfigItemList.toMutableList())
            } else {
                // Nothing fetched remotely: fall back to the bundled config
                return readLocalDataFromAsset(context)
            }
        } catch (e: Exception) {
            // Any failure, including malformed JSON or a missing asset in the fallback, ends here
            // and the method returns null.
            e.printStackTrace()
        }
        return null
    }

    private fun readLocalDataFromAsset(context: Context): EventConfig {
        val inputStream = context.assets.open("LocalConfigData.json")
        Log.d(TAG, "readLocalDataFromAsset: from asset LocalConfigData.json")
        val json = inputStream.bufferedReader().use { it.readText() }
        val gson = Gson()
        val listType = object : TypeToken<List<EventConfigItem>>() {}.type
        val eventConfigItemList: List<EventConfigItem> = gson.fromJson(json, listType)
        Log.d(TAG, "readLocalDataFromAsset eventConfigItemList size: ${eventConfigItemList.size}")
        return EventConfig(eventConfigItemList.toMutableList())
    }

    override fun loadEventConfig(context: Context) {
        coroutineScope.launch(ioDispatcher) {
            try {
                // first() takes only the value stored right now and stops collecting, so this
                // coroutine ends after one check.
                val eventConfig = eventDataSource.getEventConfig().first()
                // An already stored config always wins. Once one is saved, the remote file is
                // never fetched again by this method.
                if (eventConfig == null) {
                    fetchConfigFromUrl(context)?.let { eventConfig ->
                        eventDataSource.saveEventConfig(eventConfig)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
