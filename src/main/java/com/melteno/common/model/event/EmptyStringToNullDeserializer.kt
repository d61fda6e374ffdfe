package com.melteno.common.model.event

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads a number, or a number written as a string; an empty string reads as null.
 */
class EmptyStringToNullDeserializer : JsonDeserializer<Double?> {
    /**
     * Blank strings, not only empty ones, give null; "3.5" and 3.5 both give 3.5, and a
     * non-numeric string throws NumberFormatException from asDouble.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Double? =
        if (json.isJsonPrimitive && json.asJsonPrimitive.isString && json.asString.isBlank()) null else json.asDouble
}
