/*
 * Stand-in for Braintree's Venmo request and nonce (payment SDK, not rebuilt), with the members the
 * app's code calls.
 */
package com.braintreepayments.api.venmo

class VenmoRequest(val paymentMethodUsage: VenmoPaymentMethodUsage) {
    var profileId: String? = null
    var shouldVault: Boolean = false
}

/** The tokenized Venmo account: the nonce string, the username, and whether it is the default. */
class VenmoAccountNonce(val string: String, val username: String?, val isDefault: Boolean)
