package com.ralrano.rn.payment.utils

import android.util.Log

/** The payment SDK's log, under one tag prefix. */
class LogUtil {
    companion object {
        private const val PREFIX = "AviaPayment-"

        fun d(tag: String, msg: String) {
            Log.d(PREFIX + tag, msg)
        }

        fun i(tag: String, msg: String) {
            Log.i(PREFIX + tag, msg)
        }

        fun w(tag: String, msg: String) {
            Log.w(PREFIX + tag, msg)
        }

        fun e(tag: String, msg: String) {
            Log.e(PREFIX + tag, msg)
        }
    }
}
