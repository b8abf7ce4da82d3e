/*
 * Stand-in for Braintree's browser switch library (payment SDK, not rebuilt): it opens a payment
 * page in the browser or the payment app, and matches the intent that brings the app back against
 * the request it started.
 */
package com.braintreepayments.api

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity

/** The page to open, and the deep link scheme and app link the app comes back by. */
class BrowserSwitchOptions(val url: Uri, val returnUrlScheme: String?, val appLinkUri: Uri?)

class BrowserSwitchRequest(val url: Uri, val returnUrlScheme: String?, val appLinkUri: Uri?) {
    /** Whether the uri brings the app back from this request. */
    fun matches(uri: Uri): Boolean =
        returnUrlScheme != null && uri.scheme == returnUrlScheme ||
            appLinkUri != null && uri.host == appLinkUri.host && uri.path.orEmpty().startsWith(appLinkUri.path.orEmpty())
}

class BrowserSwitchException(message: String) : Exception(message)

sealed class BrowserSwitchStartResult {
    class Started(val request: BrowserSwitchRequest) : BrowserSwitchStartResult()

    class Failure(val error: Exception) : BrowserSwitchStartResult()
}

sealed class BrowserSwitchResult {
    class Success(val returnUrl: Uri, val request: BrowserSwitchRequest) : BrowserSwitchResult()

    class Failure(val error: Exception) : BrowserSwitchResult()

    object NoResult : BrowserSwitchResult()
}

class BrowserSwitchClient {
    /** The app must take its return scheme in its manifest, or it can't come back. */
    @Throws(BrowserSwitchException::class)
    fun assertCanPerformBrowserSwitch(activity: ComponentActivity, options: BrowserSwitchOptions) {
        val scheme = options.returnUrlScheme
            ?: if (options.appLinkUri == null) throw BrowserSwitchException("A returnUrlScheme or appLinkUri is required") else return
        val back = Intent(Intent.ACTION_VIEW, Uri.parse("$scheme://")).addCategory(Intent.CATEGORY_BROWSABLE)
            .setPackage(activity.packageName)
        if (activity.packageManager.queryIntentActivities(back, 0).isEmpty()) {
            throw BrowserSwitchException("No activity of the app takes the return scheme $scheme")
        }
    }

    fun start(activity: ComponentActivity, options: BrowserSwitchOptions): BrowserSwitchStartResult {
        return try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, options.url))
            BrowserSwitchStartResult.Started(BrowserSwitchRequest(options.url, options.returnUrlScheme, options.appLinkUri))
        } catch (e: ActivityNotFoundException) {
            BrowserSwitchStartResult.Failure(BrowserSwitchException("No app opens ${options.url}"))
        }
    }

    fun complete(intent: Intent, request: BrowserSwitchRequest): BrowserSwitchResult {
        val data = intent.data ?: return BrowserSwitchResult.NoResult
        return if (request.matches(data)) BrowserSwitchResult.Success(data, request) else BrowserSwitchResult.NoResult
    }
}
