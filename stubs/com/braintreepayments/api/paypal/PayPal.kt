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

sealed class PaymentAuthRequestResult {
    class Success(val browserSwitchOptions: BrowserSwitchOptions) : PaymentAuthRequestResult()

    class Failed(val error: Exception) : PaymentAuthRequestResult()
}

sealed class LaunchResult {
    class Launched(val request: BrowserSwitchRequest) : LaunchResult()

    class Failed(val error: Exception) : LaunchResult()
}

sealed class PaymentAuthResult {
    class Success(val returnUrl: Uri) : PaymentAuthResult()

    class Failed(val error: Exception) : PaymentAuthResult()

    /** The app came back without a result of this request. */
    object Cancelled : PaymentAuthResult()
}

sealed class TokenizeResult {
    class Success(val nonce: PayPalAccountNonce) : TokenizeResult()

    class Failure(val error: Exception) : TokenizeResult()

    object Cancelled : TokenizeResult()
}

fun interface PaymentAuthRequestCallback {
    fun onPaymentAuthRequest(result: PaymentAuthRequestResult)
}

fun interface TokenizeCallback {
    fun onTokenizeResult(result: TokenizeResult)
}

class PayPalClient(
    context: Context,
    private val authorization: String?,
    private val appLinkReturnUrl: Uri,
    private val deepLinkFallbackUrlScheme: String,
) {
    private val main = Handler(Looper.getMainLooper())

    /** Answers later on the main thread, as the gateway would. */
    fun createPaymentAuthRequest(context: Context, request: PayPalRequest, callback: PaymentAuthRequestCallback) {
        main.post {
            if (authorization.isNullOrEmpty()) {
                callback.onPaymentAuthRequest(PaymentAuthRequestResult.Failed(BraintreeException("Authorization required")))
                return@post
            }
            val page = Uri.parse("https://www.paypal.com/checkoutnow").buildUpon()
                .appendQueryParameter("return_url", appLinkReturnUrl.buildUpon().appendPath("success").toString())
                .appendQueryParameter("cancel_url", appLinkReturnUrl.buildUpon().appendPath("cancel").toString())
            if (request is PayPalCheckoutRequest) {
                page.appendQueryParameter("amount", request.amount).appendQueryParameter("currency", request.currencyCode)
            }
            callback.onPaymentAuthRequest(
                PaymentAuthRequestResult.Success(BrowserSwitchOptions(page.build(), deepLinkFallbackUrlScheme, appLinkReturnUrl))
            )
        }
    }

    fun tokenize(paymentAuthResult: PaymentAuthResult.Success, callback: TokenizeCallback) {
        main.post {
            val url = paymentAuthResult.returnUrl
            callback.onTokenizeResult(
                when (url.lastPathSegment) {
                    "success" -> TokenizeResult.Success(
                        PayPalAccountNonce(
                            "tokenpp_" + UUID.randomUUID().toString().replace("-", ""),
                            url.getQueryParameter("email"),
                            url.getQueryParameter("PayerID"),
                        )
                    )
                    "cancel" -> TokenizeResult.Cancelled
                    else -> TokenizeResult.Failure(BraintreeException("PayPal returned no approval: $url"))
                }
            )
        }
    }
}

class PayPalLauncher {
    private val browserSwitchClient = BrowserSwitchClient()

    fun launch(activity: Activity, request: PaymentAuthRequestResult.Success): LaunchResult {
        return when (val result = browserSwitchClient.start(activity as ComponentActivity, request.browserSwitchOptions)) {
            is BrowserSwitchStartResult.Started -> LaunchResult.Launched(result.request)
            is BrowserSwitchStartResult.Failure -> LaunchResult.Failed(result.error)
        }
    }

    fun handleReturnToApp(pendingRequest: LaunchResult.Launched, intent: Intent): PaymentAuthResult {
        return when (val result = browserSwitchClient.complete(intent, pendingRequest.request)) {
            is BrowserSwitchResult.Success -> PaymentAuthResult.Success(result.returnUrl)
            is BrowserSwitchResult.Failure -> PaymentAuthResult.Failed(result.error)
            is BrowserSwitchResult.NoResult -> PaymentAuthResult.Cancelled
        }
    }
}
