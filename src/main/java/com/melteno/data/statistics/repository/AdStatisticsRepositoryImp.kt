/*
 * Connects callers to AdDataSource. Reads return the data source's flows unchanged. Writes launch
 * a coroutine in the injected scope, so the caller never suspends and never learns when, or
 * whether, the increment was stored.
 */
package com.melteno.data.statistics.repository

import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType
import com.melteno.data.statistics.datastore.AdDataSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Records return at once; the count is written on ioDispatcher.
 */
class AdStatisticsRepositoryImp(
    private val adDataSource: AdDataSource,
    private val ioDispatcher: CoroutineDispatcher,
    private val coroutineScope: CoroutineScope,
) : AdStatisticsRepository {
    override fun getAdClickCount(adType: AdType?, adLevel: AdLevel?): Flow<Int> = adDataSource.getAdClickCount(adType, adLevel)

    override fun getAdViewCount(adType: AdType?, adLevel: AdLevel?): Flow<Int> = adDataSource.getAdViewCount(adType, adLevel)

    /**
     * The coroutine belongs to coroutineScope, not to the caller. Cancelling that scope drops any
     * record still pending. Two quick calls launch two coroutines, and each adds one.
     */
    override fun recordAdClicked(adType: AdType, adLevel: AdLevel) {
        coroutineScope.launch(ioDispatcher) { adDataSource.recordAdClicked(adType, adLevel) }
    }

    override fun recordAdViewed(adType: AdType, adLevel: AdLevel) {
        coroutineScope.launch(ioDispatcher) { adDataSource.recordAdViewed(adType, adLevel) }
    }
}
