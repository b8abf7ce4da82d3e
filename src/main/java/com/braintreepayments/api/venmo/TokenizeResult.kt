package com.braintreepayments.api.venmo

import com.braintreepayments.api.BrowserSwitchRequest

/** The switch to the Venmo app: started, with the request to match its return against, or failed. */
sealed class TokenizeResult {
    class Success(val request: BrowserSwitchRequest) : TokenizeResult()

    class Failure(val error: Exception) : TokenizeResult()
}
