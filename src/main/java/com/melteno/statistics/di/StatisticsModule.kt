/*
 * Koin bindings of the statistics core. DataStores are created per file under named keys, and data
 * sources wrap them. Repositories combine those sources with the app context, and the module also
 * holds the lifecycle tracker and the use cases. coreModule is loaded into both the statistics
 * context and the event context, so each context gets its own dispatcher, scope and fetcher
 * singles rather than sharing instances. Singles live as long as their Koin application, and
 * factories build a new object at each lookup.
 */
package com.melteno.statistics.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import com.melteno.common.model.application.AppLifecycleTracker
import com.melteno.common.model.json.JsonFetcher
import com.melteno.common.model.json.UrlJsonFetcher
import com.melteno.data.statistics.datastore.AdDataSource
import com.melteno.data.statistics.datastore.AdPreferencesDataSource
import com.melteno.data.statistics.datastore.GameTimeDataSource
import com.melteno.data.statistics.datastore.StatisticsDataSource
import com.melteno.data.statistics.datastore.TimeDataSource
import com.melteno.data.statistics.repository.AdStatisticsRepository
import com.melteno.data.statistics.repository.AdStatisticsRepositoryImp
import com.melteno.data.statistics.repository.GameStatisticsRepository
import com.melteno.data.statistics.repository.GameStatisticsRepositoryImp
import com.melteno.data.statistics.repository.TimeStatisticsRepository
import com.melteno.data.statistics.repository.TimeStatisticsRepositoryImp
import com.melteno.data.taichi.datastore.repository.TaichiStatisticsRepository
import com.melteno.data.taichi.datastore.repository.TaichiStatisticsRepositoryImp
import com.melteno.statistics.DataStoreFileNames
import com.melteno.statistics.DataStoreKeys
import com.melteno.statistics.StringProvider
import com.melteno.statistics.usecase.reyun.GetStatisticsDataUsecase
import com.melteno.statistics.usecase.reyun.ad.RecordAdClickedUseCase
import com.melteno.statistics.usecase.reyun.ad.RecordAdViewedUseCase
import com.melteno.statistics.usecase.reyun.game.GameForegroundTimeTrackingUseCase
import com.melteno.statistics.usecase.reyun.game.GetFirstLaunchTimeUsecase
import com.melteno.statistics.usecase.reyun.game.GetLoginDaysUsecase
import com.melteno.statistics.usecase.reyun.game.GetTimeWindowUsecase
import com.melteno.statistics.usecase.reyun.game.IncreaseAppOpenCountUsecase
import com.melteno.statistics.usecase.reyun.game.SaveAppFrontGroundTimeUsecase
import com.melteno.statistics.usecase.reyun.game.SaveFirstLaunchTimeUsecase
import com.melteno.statistics.usecase.reyun.game.SaveLastLaunchTimeUsecase
import com.melteno.statistics.usecase.reyun.game.SetPlayerLevelUsecase
import com.melteno.statistics.usecase.reyun.game.SetVictoryCountUsecase
import com.melteno.statistics.usecase.reyun.revenue.GetTopRevenueUsecase
import com.melteno.statistics.usecase.reyun.revenue.LoadTopRevenueUseCase
import com.melteno.statistics.usecase.reyun.revenue.UpdateRevenueUsecase
import com.melteno.statistics.usecase.taichi.GetTaichiRevenueUpdatedUsecase
import com.melteno.statistics.usecase.taichi.UpdateTaichiRevenueUsecase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.core.qualifier.named
import org.koin.dsl.module
import java.io.File

/** Where the top-revenue ladder is fetched from; no such host is reached here, and none is stored then. */
private const val TOP_REVENUE_URL = "https://config-bucket.example/toprevenue"

/**
 * A DataStore on filesDir/datastore/fileName. Each file gets exactly one, held as a single of one
 * Koin context.
 */
fun preferencesDataStore(context: Context, fileName: String): DataStore<Preferences> =
    PreferenceDataStoreFactory.create(produceFile = { File(context.filesDir, "datastore/$fileName") })

/** What both cores' contexts hold for themselves: the IO dispatcher, an app-long scope, the fetcher. */
val coreModule = module {
    // Bound as CoroutineDispatcher so that constructor parameters of that type, such as
    // ioDispatcher of AdStatisticsRepositoryImp, receive IO.
    single<CoroutineDispatcher> { Dispatchers.IO }
    // SupervisorJob keeps the scope and its other coroutines alive when one launch fails. Nothing
    // here cancels the scope, so work launched in it outlives its callers.
    single { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    // Any JsonFetcher requested from this context is a UrlJsonFetcher.
    single<JsonFetcher> { UrlJsonFetcher() }
}

val statisticsModule = module {
    // Named so this String does not collide with other String bindings.
    single(named(StringProvider.TOP_REVENUE_URL)) { TOP_REVENUE_URL }
    // Three separate files, each reachable only through its qualifier. The data sources below ask
    // for theirs by name, and mixing up a key would store counters in the wrong file.
    single(named(DataStoreKeys.STATISTICS_DATA_STORE)) { preferencesDataStore(androidContext(), DataStoreFileNames.STATISTICS_PREFERENCES) }
    single(named(DataStoreKeys.AD_STATISTICS_DATA_STORE)) { preferencesDataStore(androidContext(), DataStoreFileNames.AD_STATISTICS_PREFERENCES) }
    single(named(DataStoreKeys.TIME_DATA_STORE)) { preferencesDataStore(androidContext(), DataStoreFileNames.TIME_PREFERENCES) }
    // Bound as its concrete class rather than an interface, so consumers must ask for
    // StatisticsDataSource itself.
    single { StatisticsDataSource(get(named(DataStoreKeys.STATISTICS_DATA_STORE))) }
    single<TimeDataSource> { GameTimeDataSource(get(named(DataStoreKeys.TIME_DATA_STORE))) }
    single<AdDataSource> { AdPreferencesDataSource(get(named(DataStoreKeys.AD_STATISTICS_DATA_STORE))) }
    // One tracker for the whole context, so every consumer observes the same lifecycle instance.
    single { AppLifecycleTracker() }
    single<TimeStatisticsRepository> { TimeStatisticsRepositoryImp(get(), get(), androidContext()) }
    single<GameStatisticsRepository> {
        // Seven arguments are resolved by parameter type, except the top-revenue URL, which needs
        // its name.
        GameStatisticsRepositoryImp(get(), get(), get(), get(), get(named(StringProvider.TOP_REVENUE_URL)), androidContext(), get())
    }
    // Gets AdDataSource, the IO dispatcher and the app-long scope by type. Ad records launched in
    // that scope therefore outlive the calling code.
    single<AdStatisticsRepository> { AdStatisticsRepositoryImp(get(), get(), get()) }
    single<TaichiStatisticsRepository> { TaichiStatisticsRepositoryImp() }
    // The only use case bound as a single; every other use case below is a factory. All callers
    // therefore share one foreground-tracking instance.
    singleOf(::GameForegroundTimeTrackingUseCase)
    // factoryOf builds a fresh instance on each lookup and fills each constructor parameter by
    // type.
    factoryOf(::SaveAppFrontGroundTimeUsecase)
    factoryOf(::SetVictoryCountUsecase)
    factoryOf(::SetPlayerLevelUsecase)
    factoryOf(::IncreaseAppOpenCountUsecase)
    factoryOf(::SaveFirstLaunchTimeUsecase)
    factoryOf(::SaveLastLaunchTimeUsecase)
    factoryOf(::GetFirstLaunchTimeUsecase)
    factoryOf(::GetLoginDaysUsecase)
    factoryOf(::GetTimeWindowUsecase)
    factoryOf(::UpdateRevenueUsecase)
    factoryOf(::UpdateTaichiRevenueUsecase)
    factoryOf(::GetTaichiRevenueUpdatedUsecase)
    // Built per lookup. Its repositories, its two use cases and its Context are all resolved from
    // this context, so a missing binding fails at lookup.
    factoryOf(::GetStatisticsDataUsecase)
    factoryOf(::RecordAdViewedUseCase)
    factoryOf(::RecordAdClickedUseCase)
    factoryOf(::GetTopRevenueUsecase)
    factoryOf(::LoadTopRevenueUseCase)
}
