package com.melteno.common.model.event

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class IntegerTypeAdapter : TypeAdapter<Int>() {
    override fun write(out: JsonWriter?, value: Int?) {
        out?.value(value)
    }

    override fun read(`in`: JsonReader?): Int? {
        return when(`in`?.peek()) {
            // A non-integer number such as 1.5 makes nextInt throw NumberFormatException.
            JsonToken.NUMBER -> `in`!!.nextInt() // 正常读取整数
            // "12" gives 12; "" or "1x" gives null.
            JsonToken.STRING -> `in`!!.nextString().takeIf { !it.isNullOrEmpty() }?.toIntOrNull() // 将空字符串或无法转换的字符串转换为null
            // null, a boolean or anything else is read past, so the next field parses.
            else -> {
                `in`?.skipValue()
                null
            }
        }
    }
}
