/*
 * Contract holding a shared flow of revenue values and a suspending revenue update.
 */
package com.melteno.data.taichi.datastore.repository

import kotlinx.coroutines.flow.MutableSharedFlow

interface TaichiStatisticsRepository {
    val revenueUpdated: MutableSharedFlow<Double>
    suspend fun updateRevenue(revenue: Double)
}
