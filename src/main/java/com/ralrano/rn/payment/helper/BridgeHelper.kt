package com.ralrano.rn.payment.helper

import android.content.Context
import com.ralrano.rn.payment.api.model.AviaPaymentMainProduct
import com.ralrano.rn.payment.api.model.AviaPaymentRequest
import com.ralrano.rn.payment.network.HttpService
import org.json.JSONObject

/** What the game opened the cashier with, for the page's scripts. */
object BridgeHelper {
    @JvmField
    var gameProduct: AviaPaymentMainProduct? = null

    private var payRequest: AviaPaymentRequest? = null

    fun setPayRequest(request: AviaPaymentRequest) {
        payRequest = request
    }

    fun getPayRequest(): AviaPaymentRequest? = payRequest

    /** The signed headers of a request with this body to the payment server, as a JSON object. */
    fun getHttpHeader(context: Context, body: String): String {
        val headers = JSONObject()
        HttpService.addCommonHeader(context, body) { key, value -> headers.put(key, value) }
        return headers.toString()
    }
}
