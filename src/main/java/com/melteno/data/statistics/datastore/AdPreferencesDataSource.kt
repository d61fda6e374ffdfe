/*
 * Counts ad views and clicks in a preferences DataStore, with one int entry per action, type and
 * level. A record edits a single entry. A read sums the matching entries each time the store's
 * data emits, so a query with both filters null adds up all nine entries of that action.
 */
package com.melteno.data.statistics.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * One counter per ad type and level, e.g. "viewed_INTERSTITIAL_HIGH"; a null type or level counts
 * over all of them.
 */
class AdPreferencesDataSource(
    private val adPreferences: DataStore<Preferences>,
) : AdDataSource {
    override suspend fun recordAdViewed(adType: AdType, adLevel: AdLevel) = increment(key(VIEWED, adType, adLevel))

    override suspend fun recordAdClicked(adType: AdType, adLevel: AdLevel) = increment(key(CLICKED, adType, adLevel))

    override fun getAdViewCount(adType: AdType?, adLevel: AdLevel?): Flow<Int> = count(VIEWED, adType, adLevel)

    override fun getAdClickCount(adType: AdType?, adLevel: AdLevel?): Flow<Int> = count(CLICKED, adType, adLevel)

    /**
     * edit applies updates one at a time, so the read and the +1 act as one step. An entry that
     * was never written starts from 0.
     */
    private suspend fun increment(key: Preferences.Key<Int>) {
        adPreferences.edit { it[key] = (it[key] ?: 0) + 1 }
    }

    /**
     * Each null filter widens the sum. For example, VIEWED with BANNER and a null level adds
     * viewed_BANNER_HIGH, viewed_BANNER_MEDIUM and viewed_BANNER_LOW.
     */
    private fun count(action: String, adType: AdType?, adLevel: AdLevel?): Flow<Int> = adPreferences.data.map { preferences ->
        AdType.entries.filter { adType == null || it == adType }.sumOf { type ->
            AdLevel.entries.filter { adLevel == null || it == adLevel }.sumOf { level ->
                preferences[key(action, type, level)] ?: 0
            }
        }
    }

    /**
     * The enum names are joined with underscores. Changing this format leaves stored counts under
     * keys that are no longer read.
     */
    private fun key(action: String, adType: AdType, adLevel: AdLevel) = intPreferencesKey("${action}_${adType}_$adLevel")

    companion object {
        private const val VIEWED = "viewed"
        private const val CLICKED = "clicked"
    }
}
