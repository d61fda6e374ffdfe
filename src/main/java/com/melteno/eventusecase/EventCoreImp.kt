/*
 * Picks which stored events fire for a statistics snapshot and passes Taichi list reads and saves
 * through to TaichiEventRepository. Its dependencies come from the event core's own Koin context.
 * getEventList reads the config once, splits it into matched and remaining items, and writes back
 * only the remaining ones.
 */
package com.melteno.eventusecase

import com.melteno.common.model.event.EventConfig
import com.melteno.common.model.event.EventConfigItem
import com.melteno.common.model.statistics.StatisticsData
import com.melteno.data.event.EventRepository
import com.melteno.data.taichi.datastore.model.TaichiEventList
import com.melteno.data.taichi.datastore.repository.TaichiEventRepository
import com.melteno.eventusecase.di.EventCoreKoinComponent
import com.melteno.eventusecase.matcher.StatisticsDataWrapper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import org.koin.core.component.inject

/**
 * Matches the stored event config against the statistics of the current country. Matched items are
 * taken out of the stored config, so each one fires once.
 */
class EventCoreImp : EventCoreKoinComponent(), EventCore {
    private val eventRepository: EventRepository by inject()
    private val taichiEventRepository: TaichiEventRepository by inject()

    override suspend fun getEventList(statisticsData: StatisticsData): Result<List<EventConfigItem>> = try {
        val items = eventRepository.getEventConfig().first()?.eventConfigItemList.orEmpty()
        val country = EventCoreInitializer.currentCountry.name
        val actual = StatisticsDataWrapper(statisticsData)
        // An item matches when its country list is empty or holds the current country's name, and
        // the snapshot's wrapper equals the wrapper built from the item's condition. The
        // comparison itself lives in StatisticsDataWrapper.equals.
        val (matched, rest) = items.partition {
            (it.countries.isEmpty() || country in it.countries) && actual == StatisticsDataWrapper(it.condition)
        }
        if (matched.isNotEmpty()) {
            // When nothing matched, the stored config is left untouched, so a call with no match
            // does no write.
            eventRepository.saveEventConfig(EventConfig(rest))
        }
        Result.success(matched)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    override fun getUpdatedTaichiEventList(): Flow<TaichiEventList> = taichiEventRepository.updatedTaichiEventList

    override suspend fun saveTaichiEventList(eventList: TaichiEventList) {
        taichiEventRepository.saveTaichiEventList(eventList)
    }
}
