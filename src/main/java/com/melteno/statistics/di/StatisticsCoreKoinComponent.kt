/*
 * Makes inject() in subclasses resolve from the statistics core's own Koin.
 */
package com.melteno.statistics.di

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

abstract class StatisticsCoreKoinComponent : KoinComponent {
    override fun getKoin(): Koin = StatisticsKoinContext.koinApplication.koin
}
