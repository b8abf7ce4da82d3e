/*
 * Sends pinning messages to android.util.Log under one tag. logError passes a null throwable when
 * none is given.
 */
package network.pinning

import android.util.Log

/** Log output of the certificate pinning. */
internal object PinningLogger {
    private const val TAG = "CertificatePinning"

    fun logInfo(message: String) {
        Log.i(TAG, message)
    }

    fun logWarning(message: String) {
        Log.w(TAG, message)
    }

    fun logError(message: String, error: Throwable? = null) {
        Log.e(TAG, message, error)
    }
}
