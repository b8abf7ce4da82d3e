/*
 * Stand-in for Braintree's PayPal requests and nonce (payment SDK, not rebuilt), with the members
 * the app's code calls.
 */
package com.braintreepayments.api.paypal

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
    var intent: PayPalPaymentIntent? = null
    var userAction: PayPalPaymentUserAction? = null
}

/** The tokenized PayPal account: the nonce string, the email and the payer id. */
class PayPalAccountNonce(val string: String, val email: String?, val payerId: String?)
