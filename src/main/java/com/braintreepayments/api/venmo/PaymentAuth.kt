package com.braintreepayments.api.venmo

/** A Venmo payment authorization request: ready to launch, or failed. */
sealed class PaymentAuth {
    class Request(val requestParams: VenmoBrowserSwitchRequest) : PaymentAuth()

    class Failure(val error: Exception) : PaymentAuth()
}
