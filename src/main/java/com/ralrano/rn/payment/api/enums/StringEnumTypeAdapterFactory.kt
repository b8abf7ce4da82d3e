package com.ralrano.rn.payment.api.enums

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken

/** Reads and writes an enum of StringValueEnum as its string value; an unknown value reads as null. */
class StringEnumTypeAdapterFactory : TypeAdapterFactory {

    interface StringValueEnum {
        val value: String
    }

    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? =
        valueEnumAdapter(type, StringValueEnum::class.java, { (it as StringValueEnum).value }, { value(it) }, { nextString() })
}
