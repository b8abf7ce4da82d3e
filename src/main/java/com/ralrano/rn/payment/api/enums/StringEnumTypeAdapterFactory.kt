package com.ralrano.rn.payment.api.enums

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** Reads and writes an enum of StringValueEnum as its string value; an unknown value reads as null. */
class StringEnumTypeAdapterFactory : TypeAdapterFactory {

    interface StringValueEnum {
        val value: String
    }

    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val raw = type.rawType
        if (!raw.isEnum || !StringValueEnum::class.java.isAssignableFrom(raw)) return null
        val constants = raw.enumConstants.map { it as StringValueEnum }
        @Suppress("UNCHECKED_CAST")
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) {
                if (value == null) out.nullValue() else out.value((value as StringValueEnum).value)
            }

            override fun read(reader: JsonReader): T? {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull()
                    return null
                }
                val value = reader.nextString()
                return constants.firstOrNull { it.value == value } as T?
            }
        }
    }
}
