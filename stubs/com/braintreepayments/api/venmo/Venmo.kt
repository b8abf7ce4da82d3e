/*
 * Stand-in for Braintree's Venmo request and nonce (payment SDK, not rebuilt), with the members the
 * app's code calls, under the short names it calls them by.
 */
package com.braintreepayments.api.venmo

class VenmoRequest(val paymentMethodUsage: VaultUsage) {
    var profileId: String? = null
        private set
    var shouldVault: Boolean = false
        private set

    fun t(profileId: String) {
        this.profileId = profileId
    }

    fun u(shouldVault: Boolean) {
        this.shouldVault = shouldVault
    }
}

/** The tokenized Venmo account: a() the nonce, b() the username, d() whether it is the default. */
class VenmoAccountNonce(private val string: String, private val username: String?, private val isDefault: Boolean) {
    fun a(): String = string

    fun b(): String? = username

    fun d(): Boolean = isDefault
}
