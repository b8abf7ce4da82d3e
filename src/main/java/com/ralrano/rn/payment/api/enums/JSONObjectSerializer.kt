/*
 * Converts an org.json JSONObject into a Gson JsonObject by copying each key and serializing its
 * value through the Gson context.
 */
package com.ralrano.rn.payment.api.enums

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * Custom Gson serializer to convert [JSONObject] to JSON.
 */
internal class JSONObjectSerializer : JsonSerializer<JSONObject> {

    override fun serialize(
        src: JSONObject?,
        typeOfSrc: Type?,
        context: JsonSerializationContext
    ): JsonElement {
        // A null source becomes an empty object, not JSON null.
        if (src == null) {
            return JsonObject()
        }
        val result = JsonObject()
        val keys = src.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // Serializing the value is left to Gson, which picks the handling from the value's
            // runtime type.
            result.add(key, context.serialize(src[key]))
        }
        return result
    }

}
