/*
 * Stand-in for Braintree's PayPal client and launcher (payment service, not rebuilt; no gateway
 * is reached). The approval page opens in the browser; the result is what the intent that brings
 * the app back says (".../success?PayerID=..&email=..", or ".../cancel"), and a successful
 * approval is tokenized into a random nonce. Nothing is paid.
 */
package com.braintreepayments.api.paypal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import com.braintreepayments.api.BrowserSwitchClient
import com.braintreepayments.api.BrowserSwitchOptions
import com.braintreepayments.api.BrowserSwitchRequest
import com.braintreepayments.api.BrowserSwitchResult
import com.braintreepayments.api.BrowserSwitchStartResult
import com.braintreepayments.api.core.BraintreeException
import java.util.UUID

sealed class PayPalPaymentAuthRequest {
    class ReadyToLaunch(val browserSwitchOptions: BrowserSwitchOptions) : PayPalPaymentAuthRequest()

    class Failure(val error: Exception) : PayPalPaymentAuthRequest()
}

sealed class PayPalPendingRequest {
    class Started(val request: BrowserSwitchRequest) : PayPalPendingRequest()

    class Failure(val error: Exception) : PayPalPendingRequest()
}

sealed class PayPalPaymentAuthResult {
    class Success(val returnUrl: Uri) : PayPalPaymentAuthResult()

    class Failure(val error: Exception) : PayPalPaymentAuthResult()

    /** The app came back without a result of this request. */
    object NoResult : PayPalPaymentAuthResult()
}

sealed class PayPalResult {
    class Success(val nonce: PayPalAccountNonce) : PayPalResult()

    class Failure(val error: Exception) : PayPalResult()

    object Cancel : PayPalResult()
}

fun interface PayPalPaymentAuthCallback {
    fun onPayPalPaymentAuthRequest(result: PayPalPaymentAuthRequest)
}

fun interface PayPalTokenizeCallback {
    fun onPayPalResult(result: PayPalResult)
}

class PayPalClient(
    context: Context,
    private val authorization: String?,
    private val appLinkReturnUrl: Uri,
    private val deepLinkFallbackUrlScheme: String,
) {
    private val main = Handler(Looper.getMainLooper())

    /** Answers later on the main thread, as the gateway would. */
    fun createPaymentAuthRequest(context: Context, request: PayPalRequest, callback: PayPalPaymentAuthCallback) {
        main.post {
            if (authorization.isNullOrEmpty()) {
                callback.onPayPalPaymentAuthRequest(PayPalPaymentAuthRequest.Failure(BraintreeException("Authorization required")))
                return@post
            }
            // Braintree gets the approval URL from its gateway; this stub builds a PayPal checkout
            // URL itself, with success and cancel return URLs under the app link, and adds amount
            // and currency only for a checkout request.
            val page = Uri.parse("https://www.paypal.com/checkoutnow").buildUpon()
                .appendQueryParameter("return_url", appLinkReturnUrl.buildUpon().appendPath("success").toString())
                .appendQueryParameter("cancel_url", appLinkReturnUrl.buildUpon().appendPath("cancel").toString())
            if (request is PayPalCheckoutRequest) {
                page.appendQueryParameter("amount", request.amount).appendQueryParameter("currency", request.currencyCode)
            }
            callback.onPayPalPaymentAuthRequest(
                PayPalPaymentAuthRequest.ReadyToLaunch(BrowserSwitchOptions(page.build(), deepLinkFallbackUrlScheme, appLinkReturnUrl))
            )
        }
    }

    fun tokenize(paymentAuthResult: PayPalPaymentAuthResult.Success, callback: PayPalTokenizeCallback) {
        main.post {
            val url = paymentAuthResult.returnUrl
            // Braintree sends the approval to its gateway for the nonce and account details; here
            // the outcome is read from the return URL's last path segment, and the email and
            // PayerID query parameters, null when absent, go into a random nonce.
            callback.onPayPalResult(
                when (url.lastPathSegment) {
                    "success" -> PayPalResult.Success(
                        PayPalAccountNonce(
                            "tokenpp_" + UUID.randomUUID().toString().replace("-", ""),
                            url.getQueryParameter("email"),
                            url.getQueryParameter("PayerID"),
                        )
                    )
                    "cancel" -> PayPalResult.Cancel
                    else -> PayPalResult.Failure(BraintreeException("PayPal returned no approval: $url"))
                }
            )
        }
    }
}

class PayPalLauncher {
    private val browserSwitchClient = BrowserSwitchClient()

    fun launch(activity: Activity, request: PayPalPaymentAuthRequest.ReadyToLaunch): PayPalPendingRequest {
        return when (val result = browserSwitchClient.start(activity as ComponentActivity, request.browserSwitchOptions)) {
            is BrowserSwitchStartResult.Started -> PayPalPendingRequest.Started(result.request)
            is BrowserSwitchStartResult.Failure -> PayPalPendingRequest.Failure(result.error)
        }
    }

    fun handleReturnToApp(pendingRequest: PayPalPendingRequest.Started, intent: Intent): PayPalPaymentAuthResult {
        return when (val result = browserSwitchClient.complete(intent, pendingRequest.request)) {
            is BrowserSwitchResult.Success -> PayPalPaymentAuthResult.Success(result.returnUrl)
            is BrowserSwitchResult.Failure -> PayPalPaymentAuthResult.Failure(result.error)
            is BrowserSwitchResult.NoResult -> PayPalPaymentAuthResult.NoResult
        }
    }
}
