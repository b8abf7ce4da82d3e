package com.ralrano.rn.payment.utils

import com.google.gson.Gson
import java.lang.reflect.Type

class GsonUtil {
    companion object {
        /**
         * Built once on first use and shared by every caller, since a Gson instance is
         * thread-safe.
         */
        private val gson: Gson by lazy {
            Gson()
        }

        /**
         * Null or empty content yields null instead of throwing.
         */
        fun <T> fromJson(content: String?, type: Class<T>): T? {
            return getGson().fromJson(content, type)
        }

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
