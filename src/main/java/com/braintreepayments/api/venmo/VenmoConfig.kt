package com.braintreepayments.api.venmo

import android.net.Uri

class VenmoConfig internal constructor() {
    /**
     * Stays null until set.
     */
    var returnUrl: Uri? = null

    companion object {
        /**
         * The default lazy is synchronized, so concurrent first calls get one instance.
         */
        private val instanceLazy = lazy { VenmoConfig() }

        fun getInstance(): VenmoConfig = instanceLazy.value
    }
}
