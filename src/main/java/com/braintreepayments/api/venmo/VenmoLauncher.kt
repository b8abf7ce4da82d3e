package com.braintreepayments.api.venmo

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import com.braintreepayments.api.BrowserSwitchClient
import com.braintreepayments.api.BrowserSwitchException
import com.braintreepayments.api.BrowserSwitchResult
import com.braintreepayments.api.BrowserSwitchStartResult
import com.braintreepayments.api.core.AnalyticsClient
import com.braintreepayments.api.core.AnalyticsEventParams
import com.braintreepayments.api.core.BraintreeException

/**
 * Class responsible for system interactions that initiates tokenization of a Venmo account.
 */
class VenmoLauncher internal constructor(
    private val browserSwitchClient: BrowserSwitchClient,
    private val venmoRepository: VenmoRepository,
    private val lazyAnalyticsClient: Lazy<AnalyticsClient>,
) {
    /**
     * Uses the process-wide VenmoRepository, so every default-built launcher reads the same
     * venmoUrl.
     */
    constructor() : this(
        BrowserSwitchClient(),
        VenmoRepository.getInstance(),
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
    private val analyticsMetadata: AnalyticsEventParams by lazy {
        // Captured once per launcher, so later changes to venmoUrl are not reflected. A null
        // venmoUrl is recorded as the string "null".
        AnalyticsEventParams(appSwitchUrl = venmoRepository.venmoUrl.toString())
    }

    /**
     * Checks that a browser switch can be performed for the given request.
     */
    @Throws(BrowserSwitchException::class)
    private fun assertCanPerformBrowserSwitch(
        activity: ComponentActivity,
        request: VenmoPaymentAuthRequestParams,
    ) {
        browserSwitchClient.assertCanPerformBrowserSwitch(activity, request.browserSwitchOptions)
    }

    /**
     * Parse the BrowserSwitchResult and returns a result of this process at the end.
     */
    fun handleReturnToApp(
        pendingRequest: VenmoPendingRequest.Started,
        intent: Intent,
    ): VenmoPaymentAuthResult {
        analyticsClient.sendEvent("venmo:tokenize:handle-return:started", analyticsMetadata)

        // The intent is matched against the request stored by launch(). Each of the three
        // outcomes sends exactly one event and maps to the VenmoPaymentAuthResult of the same name.
        return when (val result = browserSwitchClient.complete(intent, pendingRequest.request)) {
            is BrowserSwitchResult.Success -> {
                analyticsClient.sendEvent("venmo:tokenize:handle-return:succeeded", analyticsMetadata)
                VenmoPaymentAuthResult.Success(result)
            }

            is BrowserSwitchResult.Failure -> {
                analyticsClient.sendEvent("venmo:tokenize:handle-return:failed", analyticsMetadata)
                VenmoPaymentAuthResult.Failure(result.error)
            }

            is BrowserSwitchResult.NoResult -> {
                analyticsClient.sendEvent("venmo:tokenize:handle-return:no-result", analyticsMetadata)
                VenmoPaymentAuthResult.NoResult
            }
        }
    }

    /**
     * Initiates the tokenization process of Venmo payment account and returns a pending request
     * at the end.
     */
    fun launch(
        activity: ComponentActivity,
        paymentAuthRequest: VenmoPaymentAuthRequest.ReadyToLaunch,
    ): VenmoPendingRequest {
        // Sent before any check, so every call logs "started" followed by exactly one "failed" or
        // "succeeded".
        analyticsClient.sendEvent("venmo:tokenize:app-switch:started", analyticsMetadata)

        // A failed check returns before start() is attempted, so no switch is launched for a bad
        // manifest setup.
        try {
            assertCanPerformBrowserSwitch(activity, paymentAuthRequest.requestParams)
        } catch (e: BrowserSwitchException) {
            analyticsClient.sendEvent("venmo:tokenize:app-switch:failed", analyticsMetadata)
            // The original exception is kept only through its message, appended to the setup
            // guidance.
            val error = buildManifestError(e)
            return VenmoPendingRequest.Failure(error)
        }
        // Starts with the same options that were just checked.
        return when (val requestResult = browserSwitchClient.start(activity, paymentAuthRequest.requestParams.browserSwitchOptions)) {
            is BrowserSwitchStartResult.Failure -> {
                analyticsClient.sendEvent("venmo:tokenize:app-switch:failed", analyticsMetadata)
                VenmoPendingRequest.Failure(requestResult.error)
            }

            is BrowserSwitchStartResult.Started -> {
                analyticsClient.sendEvent("venmo:tokenize:app-switch:succeeded", analyticsMetadata)
                // This request must be kept by the caller and passed back to handleReturnToApp() as
                // pendingRequest.
                VenmoPendingRequest.Started(requestResult.request)
            }
        }
    }

    /**
     * Opens the Venmo app's page in the Play Store.
     */
    fun showVenmoInGooglePlayStore(activity: ComponentActivity) {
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
