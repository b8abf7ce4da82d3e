package com.braintreepayments.api.venmo

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import com.braintreepayments.api.BrowserSwitchClient
import com.braintreepayments.api.BrowserSwitchException
import com.braintreepayments.api.BrowserSwitchResult
import com.braintreepayments.api.BrowserSwitchStartResult
import com.braintreepayments.api.core.AnalyticsClient
import com.braintreepayments.api.core.AnalyticsEvent
import com.braintreepayments.api.core.BraintreeException

/**
 * Class responsible for system interactions that initiates tokenization of a Venmo account.
 */
class VenmoTokenizer internal constructor(
    private val browserSwitchClient: BrowserSwitchClient,
    private val venmoRepository: VenmoConfig,
    private val lazyAnalyticsClient: Lazy<AnalyticsClient>,
) {
    /**
     * Uses the process-wide VenmoConfig, so every default-built tokenizer reads the same
     * returnUrl.
     */
    constructor() : this(
        BrowserSwitchClient(),
        VenmoConfig.getInstance(),
        AnalyticsClient.getInstance(),
    )

    /**
     * Resolved on first event, not at construction.
     */
    private val analyticsClient: AnalyticsClient
        get() = lazyAnalyticsClient.value

    /**
     * Provides metadata for all calls made during this process. Tracks api initiation, response
     * and failure events.
     */
    private val analyticsMetadata: AnalyticsEvent by lazy {
        // Captured once per tokenizer, so later changes to returnUrl are not reflected. A null
        // returnUrl is recorded as the string "null".
        AnalyticsEvent(returnUrl = venmoRepository.returnUrl.toString())
    }

    /**
     * Checks that a browser switch can be performed for the given request.
     */
    @Throws(BrowserSwitchException::class)
    private fun launchBrowserSwitch(
        activity: ComponentActivity,
        request: VenmoBrowserSwitchRequest,
    ) {
        browserSwitchClient.assertCanPerformBrowserSwitch(activity, request.browserSwitchOptions)
    }

    /**
     * Parse the BrowserSwitchResult and returns a result of this process at the end.
     */
    fun handleReturn(
        pendingRequest: TokenizeResult.Success,
        intent: Intent,
    ): HandleReturnResult {
        analyticsClient.sendEvent("venmo:tokenize:handle-return:started", analyticsMetadata)

        // The intent is matched against the request stored by tokenize(). Each of the three
        // outcomes sends exactly one event and maps to the HandleReturnResult of the same name.
        return when (val result = browserSwitchClient.complete(intent, pendingRequest.request)) {
            is BrowserSwitchResult.Success -> {
                analyticsClient.sendEvent("venmo:tokenize:handle-return:succeeded", analyticsMetadata)
                HandleReturnResult.Success(result)
            }

            is BrowserSwitchResult.Failure -> {
                analyticsClient.sendEvent("venmo:tokenize:handle-return:failed", analyticsMetadata)
                HandleReturnResult.Failure(result.error)
            }

            is BrowserSwitchResult.NoResult -> {
                analyticsClient.sendEvent("venmo:tokenize:handle-return:no-result", analyticsMetadata)
                HandleReturnResult.NoResult
            }
        }
    }

    /**
     * Initiates the tokenization process of Venmo payment account and returns a tokenize result
     * at the end.
     */
    fun tokenize(
        activity: ComponentActivity,
        paymentAuthRequest: PaymentAuth.Request,
    ): TokenizeResult {
        // Sent before any check, so every call logs "started" followed by exactly one "failed" or
        // "succeeded".
        analyticsClient.sendEvent("venmo:tokenize:app-switch:started", analyticsMetadata)

        // A failed check returns before start() is attempted, so no switch is launched for a bad
        // manifest setup.
        try {
            launchBrowserSwitch(activity, paymentAuthRequest.requestParams)
        } catch (e: BrowserSwitchException) {
            analyticsClient.sendEvent("venmo:tokenize:app-switch:failed", analyticsMetadata)
            // The original exception is kept only through its message, appended to the setup
            // guidance.
            val error = buildManifestError(e)
            return TokenizeResult.Failure(error)
        }
        // Starts with the same options that were just checked.
        return when (val requestResult = browserSwitchClient.start(activity, paymentAuthRequest.requestParams.browserSwitchOptions)) {
            is BrowserSwitchStartResult.Failure -> {
                analyticsClient.sendEvent("venmo:tokenize:app-switch:failed", analyticsMetadata)
                TokenizeResult.Failure(requestResult.error)
            }

            is BrowserSwitchStartResult.Started -> {
                analyticsClient.sendEvent("venmo:tokenize:app-switch:succeeded", analyticsMetadata)
                // This request must be kept by the caller and passed back to handleReturn() as
                // pendingRequest.
                TokenizeResult.Success(requestResult.request)
            }
        }
    }

    /**
     * Opens the Venmo app's page in the Play Store.
     */
    fun openPlayStore(activity: ComponentActivity) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.venmo")
        // Android throws ActivityNotFoundException if no app handles ACTION_VIEW for this URL.
        activity.startActivity(intent)
    }

    companion object {
        /**
         * Responsible for creating an error from BrowserSwitchException.
         */
        private fun buildManifestError(error: BrowserSwitchException): Exception =
            BraintreeException(
                "AndroidManifest.xml is incorrectly configured or another app defines the same browser switch url " +
                    "as this app. See https://developer.paypal.com/braintree/docs/guides/client-sdk/setup/android/v4#browser-switch-setup " +
                    "for the correct configuration: ${error.message}",
            )
    }
}
