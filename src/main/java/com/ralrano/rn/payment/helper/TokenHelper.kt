package com.ralrano.rn.payment.helper

/** The player's token for the payment server; empty until the game gives one. */
object TokenHelper {
    private var token: String = ""

    fun getBizToken(): String = token

    fun setBizToken(token: String) {
        this.token = token
    }
}
