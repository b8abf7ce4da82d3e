/*
 * Turns a Gson element tree into an org.json JSONObject by walking it recursively: deserialize
 * builds the top-level object, and parseJsonValue converts each member, calling back into
 * deserialize for nested objects and building a JSONArray for arrays. The Gson context is never
 * read, which is why nested calls can pass DummyContext.
 */
package com.ralrano.rn.payment.api.enums

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * Custom Gson deserializer to convert JSON into [JSONObject].
 */
internal class JSONObjectDeserializer : JsonDeserializer<JSONObject> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext
    ): JSONObject {
        val result = JSONObject()
        // A null or non-object element, such as a top-level array, yields an empty JSONObject
        // rather than an error.
        if (json != null && json.isJsonObject) {
            val jsonObject: JsonObject = json.asJsonObject
            for ((key, value) in jsonObject.entrySet()) {
                // With org.json's put, a null value from a JSON null removes the key, so such
                // members are absent from the result.
                result.put(key, parseJsonValue(value))
            }
        }
        return result

    }

    // Helper method to parse JsonElement into Java objects
    private fun parseJsonValue(element: JsonElement): Any? {
        return when {
            element.isJsonNull -> null
            element.isJsonObject -> deserialize(element, JSONObject::class.java, DummyContext)
            element.isJsonArray -> {
                val array = JSONArray()
                for (item in element.asJsonArray) {
                    array.put(parseJsonValue(item))
                }
                array
            }
            element.isJsonPrimitive -> {
                val primitive = element.asJsonPrimitive
                when {
                    primitive.isBoolean -> primitive.asBoolean
                    // Numbers stay as Gson's Number object rather than being narrowed to Int or
                    // Double.
                    primitive.isNumber -> primitive.asNumber
                    primitive.isString -> primitive.asString
                    else -> primitive.toString()
                }
            }
            else -> element.toString()
        }
    }

    /**
     * A dummy [JsonDeserializationContext] passed when deserializing nested objects.
     * Nested values are parsed by this class itself, so [deserialize] is never called.
     */
    private object DummyContext : JsonDeserializationContext {
        override fun <T : Any> deserialize(json: JsonElement?, typeOfT: Type?): T {
            throw UnsupportedOperationException("Not used")
        }
    }

}
