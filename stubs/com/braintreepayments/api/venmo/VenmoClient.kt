/*
 * Stand-in for Braintree's Venmo client and its result (payment service, not rebuilt; no gateway
 * is reached), under the names the app's code imports: k_2 builds the switch to the Venmo app and
 * reads the return that brings the app back (".../success?paymentMethodNonce=..&username=..",
 * ".../cancel" or ".../error?errorMessage=.."). Nothing is paid.
 */
package com.braintreepayments.api.venmo

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import braintree.BraintreeException
import browserswitch.BrowserSwitchOptions
import com.braintreepayments.api.venmo.VenmoAccountNonce
import com.braintreepayments.api.venmo.VenmoRequest

/** The Venmo result: c success with its nonce, b_2 failure, a_2 cancelled. */
sealed class v_2 {
    class c(private val nonce: VenmoAccountNonce) : v_2() {
        fun a(): VenmoAccountNonce = nonce
    }

    class b_2(private val error: Exception) : v_2() {
        fun a(): Exception = error
    }

    object a_2 : v_2()
}

class k_2(
    context: Context,
    private val authorization: String?,
    private val appLinkReturnUrl: Uri,
    private val deepLinkFallbackUrlScheme: String,
) {
    fun interface AuthRequestCallback {
        fun onVenmoPaymentAuthRequest(result: PaymentAuth)
    }

    fun interface ResultCallback {
        fun onVenmoResult(result: v_2)
    }

    private val main = Handler(Looper.getMainLooper())

    /** createPaymentAuthRequest: answers later on the main thread, as the gateway would. */
    fun o(context: Context, request: VenmoRequest, callback: AuthRequestCallback) {
        main.post {
            if (authorization.isNullOrEmpty()) {
                callback.onVenmoPaymentAuthRequest(PaymentAuth.Failure(BraintreeException("Authorization required")))
                return@post
            }
            val url = Uri.parse("https://venmo.com/go/checkout").buildUpon()
                .appendQueryParameter("x-success", appLinkReturnUrl.buildUpon().appendPath("success").toString())
                .appendQueryParameter("x-error", appLinkReturnUrl.buildUpon().appendPath("error").toString())
                .appendQueryParameter("x-cancel", appLinkReturnUrl.buildUpon().appendPath("cancel").toString())
                .appendQueryParameter("braintree_merchant_id", request.profileId.orEmpty())
                .appendQueryParameter("vault", request.shouldVault.toString())
                .build()
            VenmoConfig.getInstance().returnUrl = url
            callback.onVenmoPaymentAuthRequest(
                PaymentAuth.Request(VenmoBrowserSwitchRequest(BrowserSwitchOptions(url, deepLinkFallbackUrlScheme, appLinkReturnUrl)))
            )
        }
    }

    /** tokenize: reads the return from the Venmo app. */
    fun t(paymentAuthResult: HandleReturnResult.Success, callback: ResultCallback) {
        main.post {
            val url = paymentAuthResult.browserSwitchSuccess.returnUrl
            val nonce = url.getQueryParameter("paymentMethodNonce")
            callback.onVenmoResult(
                when {
                    url.lastPathSegment == "success" && !nonce.isNullOrEmpty() ->
                        v_2.c(VenmoAccountNonce(nonce, url.getQueryParameter("username"), false))
                    url.lastPathSegment == "cancel" -> v_2.a_2
                    else -> v_2.b_2(BraintreeException(url.getQueryParameter("errorMessage") ?: "Venmo returned no account"))
                }
            )
        }
    }
}
