/*
 * Fetches the Taichi event list for a package in the given coroutine scope. It merges in the
 * locally cached list, saves the result and marks the data as updated. invoke returns without
 * waiting for this work.
 */
package com.melteno.eventusecase.usecase

import com.melteno.data.taichi.datastore.repository.TaichiEventRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class LoadTaichiEventConfigUsecase (
    private val taichiEventRepository: TaichiEventRepository,
    private val coroutineScope: CoroutineScope,
) {


    operator fun invoke(packageName: String) {
        coroutineScope.launch {
            val taichiEventListFromUrl = taichiEventRepository.getTaichiEventListFromUrl(packageName)

            // A missing or empty remote list leaves the cache untouched but still marks the data
            // as updated, so the fetch counts as finished.
            if (taichiEventListFromUrl == null || taichiEventListFromUrl.eventItems.isEmpty()) {
                // 记录网络请求到了，但是返回的没有事件
                taichiEventRepository.setDataUpdated(true)
                return@launch
            }

            /**
             * 之前本地存储里面缓存的列表
             */
            val localTaichiEventList = taichiEventRepository.taichiEventList.firstOrNull();

            /**
             *  与本地缓存的列表进行合并
             */
            localTaichiEventList?.let {
                // Only the first value the stored flow emits is used; if the flow ends without
                // one, the remote list is saved unmerged.
                taichiEventListFromUrl.mergeList(localTaichiEventList)
            }

            taichiEventRepository.saveTaichiEventList(taichiEventListFromUrl)
            taichiEventRepository.setDataUpdated(true)
        }
    }

    companion object {
        private const val TAG = "LoadTaichiEventConfig"
    }
}
