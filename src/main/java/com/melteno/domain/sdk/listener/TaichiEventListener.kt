/*
 * Receives split Taichi revenue as item and amount pairs, or the failure.
 */
package com.melteno.domain.sdk.listener

import com.melteno.data.taichi.datastore.model.TaichiEventItem

interface TaichiEventListener {
    fun onSuccess(list: List<Pair<TaichiEventItem, Double>>)
    fun onError(throwable: Throwable)
}
