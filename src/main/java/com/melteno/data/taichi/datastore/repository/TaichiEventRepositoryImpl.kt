/*
 * Fetches a per-package JSON event configuration over the network, parses it with Gson into a
 * TaichiEventList, and hands saving and reading of lists to the data source. A boolean state flow
 * gates updatedTaichiEventList. While the flag is false that flow emits nothing. Once
 * setDataUpdated(true) is called, it streams every non-null list from the data source. Setting the
 * flag back to false cancels that inner stream.
 */
package com.melteno.data.taichi.datastore.repository

import android.util.Log

import com.melteno.common.model.event.EmptyStringToNullDeserializer
import com.melteno.common.model.json.JsonFetcher
import com.melteno.data.taichi.datastore.TaichiDataSource
import com.melteno.data.taichi.datastore.model.TaichiEventItem
import com.melteno.data.taichi.datastore.model.TaichiEventList
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.transformLatest

/**
 * 功能描述 太极3.0事件配置仓库实现类，负责太极3.0事件配置的获取、保存和状态管理
 */
class TaichiEventRepositoryImpl(
    private val taichiDataSource: TaichiDataSource,
    private val jsonFetcher: JsonFetcher,
    private val baseUrl: String,
) : TaichiEventRepository {
    // 用于emit更新的目标状态
    private val dataUpdatedState = MutableStateFlow(false)

    /**
     * Reads straight from the data source. Unlike updatedTaichiEventList, it is not gated by the
     * flag, and null values pass through.
     */
    override val taichiEventList
        get() = taichiDataSource.getTaichiEventList()

    /**
     * transformLatest cancels the running emitAll whenever the flag changes. Because StateFlow
     * drops repeated equal values, calling setDataUpdated(true) twice does not restart the stream.
     */
    override val updatedTaichiEventList
        get() = dataUpdatedState.transformLatest { dataUpdated ->
            // dataUpdated为false时不发射任何数据
            if (dataUpdated) {
                // 只在数据已更新时从数据源发出最新信息
                emitAll(taichiDataSource.getTaichiEventList().filterNotNull())
            }
        }

    override suspend fun saveTaichiEventList(eventList: TaichiEventList) {
        taichiDataSource.saveTaichiEventList(eventList)
    }

    override suspend fun getTaichiEventListFromUrl(packageName: String): TaichiEventList? {
        // baseUrl is joined with no separator, so it must end with its own "/". For example,
        // "cfg/" with package "a.b" gives "cfg/a.b.json".
        val url = baseUrl + packageName + ".json"
        return try {
            // Any exception thrown while fetching is caught below and turned into a null result.
            val jsonString = jsonFetcher.fetchJsonFromUrl(url)
            // 注册自定义类型适配器, for the primitive base and the nullable split fields alike
            val gson = GsonBuilder().registerTypeAdapter(Double::class.java, EmptyStringToNullDeserializer())
                .registerTypeAdapter(Double::class.javaObjectType, EmptyStringToNullDeserializer()).create()
            // 添加空字符串检查
            if (jsonString.isEmpty()) {
                Log.d(TAG, "getTaichiEventListFromUrl: Empty content from $url")
                // This return leaves the whole function with null, the same result a failed fetch
                // gives.
                return null
            }

            // 使用Gson来解析JSON字符串
            val eventConfigItemList: List<TaichiEventItem> =
                gson.fromJson(jsonString, object : TypeToken<List<TaichiEventItem>>() {}.type) ?: emptyList()
            // A body of literal JSON null parses to null and becomes an empty list, so a
            // successful result can hold zero items.
            Log.d(TAG, "getTaichiEventListFromUrl: Successfully fetched from $url")
            Log.d(TAG, "getTaichiEventListFromUrl: Config: $eventConfigItemList")
            TaichiEventList(eventConfigItemList)
        } catch (e: Exception) {
            // Parse errors land here too, so callers cannot tell a bad body from a network
            // failure.
            e.printStackTrace()
            Log.d(TAG, "getTaichiEventListFromUrl: Failed to fetch from $url")
            null
        }

    }

    /**
     * Exposes the same state object that gates updatedTaichiEventList.
     */
    override val isDataUpdated = dataUpdatedState

    override fun setDataUpdated(dataUpdated: Boolean) {
        dataUpdatedState.value = dataUpdated
    }

    companion object {
        const val TAG = "TaichiEventRepositoryImpl"
    }
}
