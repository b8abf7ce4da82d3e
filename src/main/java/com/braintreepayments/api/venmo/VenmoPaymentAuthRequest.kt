package com.braintreepayments.api.venmo

/** A Venmo payment authorization request: ready to launch, or failed. */
sealed class VenmoPaymentAuthRequest {
    class ReadyToLaunch(val requestParams: VenmoPaymentAuthRequestParams) : VenmoPaymentAuthRequest()

    class Failure(val error: Exception) : VenmoPaymentAuthRequest()
}
