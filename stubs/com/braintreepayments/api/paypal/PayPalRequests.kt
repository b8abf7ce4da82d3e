/*
 * Stand-in for Braintree's PayPal requests and nonce (payment SDK, not rebuilt), with the members
 * the app's code calls, under the short names it calls them by.
 */
package com.braintreepayments.api.paypal

import e1.u_2
import e1.v_2

abstract class PayPalRequest(val hasUserLocationConsent: Boolean) {
    /** A flag of the request whose meaning the callers' short name does not tell. */
    var flag: Boolean = false
        private set

    fun j(value: Boolean) {
        flag = value
    }
}

/** Saves the PayPal account for later payments. */
class PayPalVaultRequest(hasUserLocationConsent: Boolean) : PayPalRequest(hasUserLocationConsent)

/** A one-time payment of the amount. */
class PayPalCheckoutRequest(val amount: String?, hasUserLocationConsent: Boolean) : PayPalRequest(hasUserLocationConsent) {
    var currencyCode: String? = null
        private set
    var intent: u_2? = null
        private set
    var userAction: v_2? = null
        private set

    fun B(currencyCode: String) {
        this.currencyCode = currencyCode
    }

    fun C(intent: u_2) {
        this.intent = intent
    }

    fun D(userAction: v_2) {
        this.userAction = userAction
    }
}

/** The tokenized PayPal account: e() the nonce, b() the email, d() the payer id. */
class PayPalAccountNonce(private val string: String, private val email: String?, private val payerId: String?) {
    fun e(): String = string

    fun b(): String? = email

    fun d(): String? = payerId
}
