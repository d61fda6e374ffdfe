package com.melteno.common.model.toprevenue

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

class JsonConvert {
    /**
     * Parses the body of top_v2.json; null when it is not a ladder.
     */
    fun jsonToTopRevenue(json: String): TopRevenue? = try {
        // The anonymous TypeToken keeps the nested generic types that erasure would otherwise
        // drop.
        val type = object : TypeToken<Map<String, Map<String, Map<String, Double>>>>() {}.type
        Gson().fromJson<Map<String, Map<String, Map<String, Double>>>>(json, type)?.let { TopRevenue(it) }
    } catch (e: JsonParseException) {
        // Malformed or mistyped JSON gives null instead of throwing.
        null
    }
}
