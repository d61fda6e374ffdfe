/*
 * Stores and observes the Taichi event list; the observed list is nullable.
 */
package com.melteno.data.taichi.datastore

import com.melteno.data.taichi.datastore.model.TaichiEventList
import kotlinx.coroutines.flow.Flow

interface TaichiDataSource {
    suspend fun saveTaichiEventList(eventList: TaichiEventList)
    fun getTaichiEventList(): Flow<TaichiEventList?>
}
