package com.melteno.data.statistics.repository

import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType

import kotlinx.coroutines.flow.Flow

/**
 * 广告统计仓库接口
 */
interface AdStatisticsRepository {
    // 获取总点击数
    fun getAdClickCount(adType: AdType? = null, adLevel: AdLevel? = null): Flow<Int>
    // 获取曝光数
    fun getAdViewCount(adType: AdType? = null, adLevel: AdLevel? = null): Flow<Int>
    // 记录广告点击
    fun recordAdClicked(adType: AdType, adLevel: AdLevel)
    // 记录广告曝光
    fun recordAdViewed(adType: AdType, adLevel: AdLevel)
}
