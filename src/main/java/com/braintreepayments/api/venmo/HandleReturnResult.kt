package com.braintreepayments.api.venmo

import com.braintreepayments.api.BrowserSwitchResult

/** The return from the Venmo app: its result, a failure, or no return for this request. */
sealed class HandleReturnResult {
    class Success(val browserSwitchSuccess: BrowserSwitchResult.Success) : HandleReturnResult()

    class Failure(val error: Exception) : HandleReturnResult()

    object NoResult : HandleReturnResult()
}
