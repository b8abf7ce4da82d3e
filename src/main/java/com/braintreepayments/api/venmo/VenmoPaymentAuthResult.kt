package com.braintreepayments.api.venmo

import com.braintreepayments.api.BrowserSwitchResult

/** The return from the Venmo app: its result, a failure, or no return for this request. */
sealed class VenmoPaymentAuthResult {
    class Success(val browserSwitchSuccess: BrowserSwitchResult.Success) : VenmoPaymentAuthResult()

    class Failure(val error: Exception) : VenmoPaymentAuthResult()

    object NoResult : VenmoPaymentAuthResult()
}
