package com.braintreepayments.api.venmo

import com.braintreepayments.api.BrowserSwitchOptions

/** What the switch to the Venmo app opens and how the app comes back. */
class VenmoPaymentAuthRequestParams(val browserSwitchOptions: BrowserSwitchOptions)
