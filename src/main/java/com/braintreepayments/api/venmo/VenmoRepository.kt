/*
 * Shares one lazily built instance, via getInstance(), holding a settable venmoUrl that starts
 * null.
 */
package com.braintreepayments.api.venmo

import android.net.Uri

class VenmoRepository internal constructor() {
    var venmoUrl: Uri? = null

    companion object {
        private val instanceLazy = lazy { VenmoRepository() }

        fun getInstance(): VenmoRepository = instanceLazy.value
    }
}
