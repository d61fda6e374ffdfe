package com.melteno.data.statistics.datastore

import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType
import kotlinx.coroutines.flow.Flow

/**
 * 广告数据源
 */
interface AdDataSource {
    /**
     * 记录广告查看
     *
     * @param adLevel 广告层级，如首页
     * @param adType 广告类型，如横幅广告，插页广告，视频广告
     */
    suspend fun recordAdViewed(adType: AdType, adLevel: AdLevel)

    /**
     * 记录广告点击
     *
     * @param adLevel 广告层级，如首页
     * @param adType 广告类型，如横幅广告，插页广告，视频广告
     */
    suspend fun recordAdClicked(adType: AdType, adLevel: AdLevel)

    /**
     * 获取广告查看次数
     */
    fun getAdViewCount(adType: AdType? = null, adLevel: AdLevel? = null): Flow<Int>

    /**
     * 获取广告点击次数
     */
    fun getAdClickCount(adType: AdType?, adLevel: AdLevel?): Flow<Int>

}
