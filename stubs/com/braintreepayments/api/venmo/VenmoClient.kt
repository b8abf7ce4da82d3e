/*
 * Stand-in for Braintree's Venmo client and its result (payment service, not rebuilt; no gateway
 * is reached): VenmoClient builds the switch to the Venmo app and reads the return that brings the
 * app back (".../success?paymentMethodNonce=..&username=..", ".../cancel" or
 * ".../error?errorMessage=.."). Nothing is paid.
 */
package com.braintreepayments.api.venmo

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.braintreepayments.api.BrowserSwitchOptions
import com.braintreepayments.api.core.BraintreeException

/** The Venmo result: success with its nonce, failure, or cancelled. */
sealed class VenmoResult {
    class Success(val nonce: VenmoAccountNonce) : VenmoResult()

    class Failure(val error: Exception) : VenmoResult()

    object Cancel : VenmoResult()
}

fun interface VenmoPaymentAuthRequestCallback {
    fun onVenmoPaymentAuthRequest(result: VenmoPaymentAuthRequest)
}

fun interface VenmoTokenizeCallback {
    fun onVenmoResult(result: VenmoResult)
}

class VenmoClient(
    context: Context,
    private val authorization: String?,
    private val appLinkReturnUrl: Uri,
    private val deepLinkFallbackUrlScheme: String,
) {
    private val main = Handler(Looper.getMainLooper())

    /** Answers later on the main thread, as the gateway would. */
    fun createPaymentAuthRequest(context: Context, request: VenmoRequest, callback: VenmoPaymentAuthRequestCallback) {
        main.post {
            if (authorization.isNullOrEmpty()) {
                callback.onVenmoPaymentAuthRequest(VenmoPaymentAuthRequest.Failure(BraintreeException("Authorization required")))
                return@post
            }
            val url = Uri.parse("https://venmo.com/go/checkout").buildUpon()
                .appendQueryParameter("x-success", appLinkReturnUrl.buildUpon().appendPath("success").toString())
                .appendQueryParameter("x-error", appLinkReturnUrl.buildUpon().appendPath("error").toString())
                .appendQueryParameter("x-cancel", appLinkReturnUrl.buildUpon().appendPath("cancel").toString())
                .appendQueryParameter("braintree_merchant_id", request.profileId.orEmpty())
                .appendQueryParameter("vault", request.shouldVault.toString())
                .build()
            VenmoRepository.getInstance().venmoUrl = url
            callback.onVenmoPaymentAuthRequest(
                VenmoPaymentAuthRequest.ReadyToLaunch(VenmoPaymentAuthRequestParams(BrowserSwitchOptions(url, deepLinkFallbackUrlScheme, appLinkReturnUrl)))
            )
        }
    }

    /** Reads the return from the Venmo app. */
    fun tokenize(paymentAuthResult: VenmoPaymentAuthResult.Success, callback: VenmoTokenizeCallback) {
        main.post {
            val url = paymentAuthResult.browserSwitchSuccess.returnUrl
            val nonce = url.getQueryParameter("paymentMethodNonce")
            callback.onVenmoResult(
                when {
                    url.lastPathSegment == "success" && !nonce.isNullOrEmpty() ->
                        VenmoResult.Success(VenmoAccountNonce(nonce, url.getQueryParameter("username"), false))
                    url.lastPathSegment == "cancel" -> VenmoResult.Cancel
                    else -> VenmoResult.Failure(BraintreeException(url.getQueryParameter("errorMessage") ?: "Venmo returned no account"))
                }
            )
        }
    }
}
