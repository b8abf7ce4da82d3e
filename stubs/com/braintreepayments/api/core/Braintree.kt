/*
 * Stand-in for Braintree's core (payment SDK, not rebuilt): its errors and its analytics client,
 * which here only logs the events it would send.
 */
package com.braintreepayments.api.core

import android.util.Log

open class BraintreeException(message: String) : Exception(message)

/** The user left the payment flow. */
class UserCanceledException(message: String) : BraintreeException(message)

class AnalyticsEventParams(val appSwitchUrl: String? = null)

class AnalyticsClient private constructor() {
    fun sendEvent(eventName: String, event: AnalyticsEventParams) {
        Log.d("BraintreeAnalytics", eventName + " " + event.appSwitchUrl)
    }

    companion object {
        private val instance = lazy { AnalyticsClient() }

        fun getInstance(): Lazy<AnalyticsClient> = instance
    }
}
