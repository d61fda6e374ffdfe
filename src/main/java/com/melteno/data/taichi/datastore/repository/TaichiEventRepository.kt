/*
 * Contract for the Taichi event list: a stored flow, an updated flow, a save, a fetch by package
 * name from the configured URL, and a settable updated flag.
 */
package com.melteno.data.taichi.datastore.repository

import com.melteno.data.taichi.datastore.model.TaichiEventList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface TaichiEventRepository {
    val taichiEventList: Flow<TaichiEventList?>
    val updatedTaichiEventList: Flow<TaichiEventList>
    val isDataUpdated: StateFlow<Boolean>
    suspend fun saveTaichiEventList(eventList: TaichiEventList)
    suspend fun getTaichiEventListFromUrl(packageName: String): TaichiEventList?
    fun setDataUpdated(dataUpdated: Boolean)
}
