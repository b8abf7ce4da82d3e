/*
 * Wraps one shared Gson set up with enum adapter factories and custom adapters for
 * AviaPaymentAsset and JSONObject, so every parse and serialization through these helpers applies
 * the same conversions. Both fromJson overloads and toJson reach that instance through getGson,
 * which callers can also use directly for other Gson calls.
 */
package com.ralrano.rn.payment.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.ralrano.rn.payment.api.enums.AviaPaymentAssetDeserializer
import com.ralrano.rn.payment.api.enums.IntEnumTypeAdapterFactory
import com.ralrano.rn.payment.api.enums.JSONObjectDeserializer
import com.ralrano.rn.payment.api.enums.JSONObjectSerializer
import com.ralrano.rn.payment.api.enums.StringEnumTypeAdapterFactory
import com.ralrano.rn.payment.api.model.AviaPaymentAsset
import org.json.JSONObject
import java.lang.reflect.Type

class GsonUtil {
    companion object {
        /**
         * Built once, when GsonUtil is first used, and shared by every caller, since a Gson
         * instance is thread-safe.
         */
        private val gson: Gson =
            GsonBuilder()
                .registerTypeAdapterFactory(IntEnumTypeAdapterFactory())
                .registerTypeAdapterFactory(StringEnumTypeAdapterFactory())
                .registerTypeAdapter(AviaPaymentAsset::class.java, AviaPaymentAssetDeserializer())
                .registerTypeAdapter(JSONObject::class.java, JSONObjectSerializer())
                .registerTypeAdapter(JSONObject::class.java, JSONObjectDeserializer())
                .create()

        /**
         * Null content yields null rather than throwing, because Gson returns null for null input.
         */
        fun <T> fromJson(content: String?, type: Class<T>): T? {
            return getGson().fromJson(content, type)
        }

        /**
         * Takes a Type so that generic targets, such as parameterized lists, keep their type
         * arguments.
         */
        fun <T> fromJson(content: String?, type: Type): T? {
            return getGson().fromJson(content, type)
        }

        fun getGson(): Gson {
            return gson
        }

        fun toJson(obj:Any?): String{
            return getGson().toJson(obj)
        }
    }
}
