/*
 * The ad formats whose views and clicks are counted per AdLevel.
 */
package com.melteno.common.model.statistics

enum class AdType {
    BANNER, INTERSTITIAL, REWARDED
}
