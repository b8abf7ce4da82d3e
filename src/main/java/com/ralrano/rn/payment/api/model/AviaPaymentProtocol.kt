package com.ralrano.rn.payment.api.model

/** The game's side of the cashier: what it is told as the page opens, closes and pays. */
interface AviaPaymentProtocol {
    fun aviaPaymentControllerDidAppear()

    fun aviaPaymentControllerDidDisAppear()

    fun paymentDidClickCustomEvent(customEvent: String)

    fun paymentManagerDeposit(paymentInfo: AviaPaymentInfo?, productMain: AviaPaymentMainProduct?)

    fun paymentManagerDidComplete(paymentInfo: AviaPaymentInfo?, productMain: AviaPaymentMainProduct?, error: AviaException?)
}
