package com.ralrano.rn.payment.api.enums

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** Reads and writes an enum of IntValueEnum as its int value; an unknown value reads as null. */
class IntEnumTypeAdapterFactory : TypeAdapterFactory {

    interface IntValueEnum {
        val value: Int
    }

    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? =
        valueEnumAdapter(type, IntValueEnum::class.java, { (it as IntValueEnum).value }, { value(it.toLong()) }, { nextInt() })
}

/** An adapter of the enum type by the value each constant of the interface carries, or null for other types. */
internal fun <T, V> valueEnumAdapter(
    type: TypeToken<T>,
    valueEnum: Class<*>,
    valueOf: (Any) -> V,
    write: JsonWriter.(V) -> Unit,
    read: JsonReader.() -> V,
): TypeAdapter<T>? {
    val raw = type.rawType
    if (!raw.isEnum || !valueEnum.isAssignableFrom(raw)) return null
    val constants = raw.enumConstants.toList()
    return object : TypeAdapter<T>() {
        override fun write(out: JsonWriter, value: T?) {
            if (value == null) out.nullValue() else out.write(valueOf(value))
        }

        @Suppress("UNCHECKED_CAST")
        override fun read(reader: JsonReader): T? {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            val value = reader.read()
            return constants.firstOrNull { valueOf(it as Any) == value } as T?
        }
    }
}
