package com.melteno.data.taichi.datastore.repository

import android.util.Log

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * 太极3.0统计仓库实现类
 *
 * 功能描述: 实现太极3.0统计仓库功能，使用SharedFlow进行收入数据通知
 * 核心作用: 处理太极3.0收入更新事件，通过SharedFlow通知订阅者进行分成计算
 * 设计原则: 使用SharedFlow确保所有订阅者都能及时接收到收入更新，支持多个观察者同时监听
 */
internal class TaichiStatisticsRepositoryImp : TaichiStatisticsRepository {

    companion object {
        private const val TAG = "TaichiStatisticsRepositoryImp"
    }

    /**
     * SharedFlow用于通知收入更新
     * replay = Int.MAX_VALUE keeps every revenue not yet taken for a later subscriber, and with it
     * the buffer has no limit, so tryEmit never drops a value, however busy the subscriber
     */
    override val revenueUpdated = MutableSharedFlow<Double>(replay = Int.MAX_VALUE, extraBufferCapacity = 10)

    /**
     * 更新收入数据并通知相关订阅者
     * 当接收到新的收入数据时，通过SharedFlow发射给所有订阅者，
     * 使订阅收入更新的组件可以及时进行后续处理（如分成计算）
     *
     * @param revenue 更新的收入金额
     */
    override suspend fun updateRevenue(revenue: Double) {
        Log.d(TAG, "正在更新太极3.0收入: $revenue")
        // 使用tryEmit非阻塞发射，确保数据更新不会因背压而阻塞
        revenueUpdated.tryEmit(revenue)
    }
}
