package com.ralrano.rn.payment.api.model

/** A payment error for the game, with its code. */
class AviaException(message: String, val code: Int) : Exception(message) {
    companion object {
        /** The cashier could not open: the SDK is not started or has no user token. */
        const val AviaPaymentErrorCodeOpenFailed = 1001
    }
}
