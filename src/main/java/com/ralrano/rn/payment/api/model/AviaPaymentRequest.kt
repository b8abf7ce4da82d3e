/*
 * Open base request with empty defaults for country, currency and lang, plus an org.json
 * extendData object.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

import org.json.JSONObject

@Keep
open class AviaPaymentRequest(
    open val countryCode: String = "",
    open val currencyCode: String = "",
    open val lang: String? = "",
    open var extendData: JSONObject = JSONObject()
)
