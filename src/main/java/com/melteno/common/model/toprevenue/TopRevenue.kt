package com.melteno.common.model.toprevenue

/**
 * The revenue ladder of top_v2.json, keyed by upper-case country code, then by period ("day1",
 * "day2", "week1", "arpu"), then by tier ("top30" ... "top5", or "value" for arpu). Empty until a
 * ladder has been saved.
 */
data class TopRevenue(
    val country: Map<String, Map<String, Map<String, Double>>> = emptyMap(),
) {
    /**
     * The best tier that revenue reaches on the country's ladder for a period: the smallest N whose
     * "topN" threshold it meets, e.g. 1.2 against {top30: 0.5, top10: 1.0, top5: 2.0} gives 10;
     * 0 when it reaches none.
     */
    fun rank(countryCode: String, period: String, revenue: Double): Int =
        country[countryCode.uppercase()]?.get(period).orEmpty()
            .filter { (tier, threshold) -> tier.startsWith("top") && revenue >= threshold }
            .keys.mapNotNull { it.removePrefix("top").toIntOrNull() }
            .minOrNull() ?: 0
}
