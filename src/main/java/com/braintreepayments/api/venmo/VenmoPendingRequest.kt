package com.braintreepayments.api.venmo

import com.braintreepayments.api.BrowserSwitchRequest

/** The switch to the Venmo app: started, with the request to match its return against, or failed. */
sealed class VenmoPendingRequest {
    class Started(val request: BrowserSwitchRequest) : VenmoPendingRequest()

    class Failure(val error: Exception) : VenmoPendingRequest()
}
