package com.melteno.eventusecase

import com.melteno.common.model.event.EventConfigItem
import com.melteno.common.model.statistics.StatisticsData
import com.melteno.data.taichi.datastore.model.TaichiEventList
import kotlinx.coroutines.flow.Flow

interface EventCore {
    /**
     * The configured events whose condition the statistics meet, each handed out once.
     */
    suspend fun getEventList(statisticsData: StatisticsData): Result<List<EventConfigItem>>
    /**
     * A non-null flow, unlike TaichiEventRepository.taichiEventList.
     */
    fun getUpdatedTaichiEventList(): Flow<TaichiEventList>
    suspend fun saveTaichiEventList(eventList: TaichiEventList)
}
