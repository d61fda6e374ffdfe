/*
 * Koin bindings of the event core's context. The config URLs and DataStores are registered under
 * name qualifiers. The data source and repositories are built from them, and there are factories
 * for the two load use cases. coreModule, loaded alongside this module, supplies the dispatcher,
 * the scope and the fetcher.
 */
package com.melteno.eventusecase.di

import com.melteno.data.event.EventRepository
import com.melteno.data.event.EventRepositoryImp
import com.melteno.data.event.datastore.EventDataSource
import com.melteno.data.taichi.datastore.TaichiDataSource
import com.melteno.data.taichi.datastore.TaichiDataSourceImp
import com.melteno.data.taichi.datastore.repository.TaichiEventRepository
import com.melteno.data.taichi.datastore.repository.TaichiEventRepositoryImpl
import com.melteno.eventusecase.usecase.LoadEventConfigUsecase
import com.melteno.eventusecase.usecase.LoadTaichiEventConfigUsecase
import com.melteno.statistics.DataStoreFileNames
import com.melteno.statistics.DataStoreKeys
import com.melteno.statistics.StringProvider
import com.melteno.statistics.di.preferencesDataStore
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.factoryOf
import org.koin.core.qualifier.named
import org.koin.dsl.module

/** Where the configs are fetched from; no such host is reached here, and the event config then comes from LocalConfigData.json. */
private const val EVENT_CONFIG_URL = "https://config-bucket.example/eventconfig/"
private const val TAICHI_EVENT_CONFIG_URL = "https://config-bucket.example/taichi/"

val eventModule = module {
    // Both URLs are plain Strings, so only the qualifier tells them apart when injected.
    single(named(StringProvider.EVENT_CONFIG_URL)) { EVENT_CONFIG_URL }
    single(named(StringProvider.TAICHI_EVENT_CONFIG_URL)) { TAICHI_EVENT_CONFIG_URL }
    // Both stores have the type DataStore<Preferences>. The qualifier decides which file a
    // consumer receives.
    single(named(DataStoreKeys.EVENT_CONFIG_DATA_STORE)) { preferencesDataStore(androidContext(), DataStoreFileNames.EVENT_CONFIG_PREFERENCES) }
    single(named(DataStoreKeys.TAICHI_EVENT_DATA_STORE)) { preferencesDataStore(androidContext(), DataStoreFileNames.TAICHI_EVENT_PREFERENCES) }
    single { EventDataSource(get(named(DataStoreKeys.EVENT_CONFIG_DATA_STORE))) }
    // Unqualified get() calls resolve by parameter type from this context. The URL needs its name
    // because several Strings are bound.
    single<EventRepository> { EventRepositoryImp(androidContext(), get(), get(), get(), get(named(StringProvider.EVENT_CONFIG_URL)), get()) }
    single<TaichiDataSource> { TaichiDataSourceImp(get(named(DataStoreKeys.TAICHI_EVENT_DATA_STORE))) }
    single<TaichiEventRepository> { TaichiEventRepositoryImpl(get(), get(), get(named(StringProvider.TAICHI_EVENT_CONFIG_URL))) }
    // Factories build a new use case on each lookup, unlike the singles above.
    factoryOf(::LoadEventConfigUsecase)
    factoryOf(::LoadTaichiEventConfigUsecase)
}
