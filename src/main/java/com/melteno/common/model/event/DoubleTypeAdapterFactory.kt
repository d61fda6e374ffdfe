/*
 * Lets Gson read primitive double fields from JSON numbers or from numeric strings. The factory
 * wraps Gson's own double adapter, which still does all writing and reads every token that is not
 * a string.
 */
package com.melteno.common.model.event

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class DoubleTypeAdapterFactory : TypeAdapterFactory {

    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // Matches only primitive double, which a Kotlin non-null Double field becomes, and not
        // boxed Double.
        if (type.rawType == java.lang.Double.TYPE) {
            val delegate = gson.getDelegateAdapter(this, type)
            return DoubleTypeAdapter(delegate as TypeAdapter<Double>) as TypeAdapter<T>
        }
        // Returning null lets Gson try its later factories.
        return null
    }

    private inner class DoubleTypeAdapter(private val delegate: TypeAdapter<Double>) :
        TypeAdapter<Double>() {
        override fun write(out: JsonWriter, value: Double?) {
            delegate.write(out, value)
        }

        /**
         * For example " 3.5 " reads as 3.5, and "" reads as null.
         */
        override fun read(`in`: JsonReader): Double? {
            val peek = `in`.peek()
            if (peek == JsonToken.NULL) {
                `in`.nextNull()
                return null
            }
            return if (`in`.peek() == JsonToken.STRING) {
                val stringValue = `in`.nextString().trim()
                if (stringValue.isEmpty()) {
                    return null
                }
                parseDouble(stringValue)
            } else {
                // Numbers and other tokens get Gson's default handling.
                delegate.read(`in`)
            }
        }

        @Throws(NumberFormatException::class)
        private fun parseDouble(value: String): Double? {
            if (value.isBlank()) {
                return null
            }
            // Non-numeric text such as "abc" throws NumberFormatException.
            return value.toDouble()
        }
    }

}
