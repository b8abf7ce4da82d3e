package app.core

import android.util.Log

/**
 * The SDK's one logging facade. Messages go to logcat; an error marked for reporting is also handed
 * to the error handler that the SDK sets.
 */
object Logger {
    @Volatile
    private var errorHandler: ((Throwable) -> Unit)? = null

    fun setErrorHandler(handler: (Throwable) -> Unit) {
        errorHandler = handler
    }

    /**
     * Debug output is printed when forced, or when debug logging is on for the tag.
     */
    fun d(tag: String, message: String?, throwable: Throwable? = null, canPrintLogs: Boolean = false) {
        if (canPrintLogs || Log.isLoggable(tag, Log.DEBUG)) Log.d(tag, message.orEmpty(), throwable)
    }

    fun info(tag: String, message: String?) {
        Log.i(tag, message.orEmpty())
    }

    fun warn(tag: String, message: String?, throwable: Throwable? = null) {
        Log.w(tag, message.orEmpty(), throwable)
    }

    fun error(tag: String, message: String?, throwable: Throwable?, report: Boolean = false) {
        Log.e(tag, message.orEmpty(), throwable)
        if (report) errorHandler?.invoke(throwable ?: Throwable(message))
    }

    fun exception(tag: String, message: String?, throwable: Throwable?) = error(tag, message, throwable, true)

    fun log(tag: String, message: String?, error: Throwable? = null, report: Boolean = false) =
        if (error == null) d(tag, message) else error(tag, message, error, report)

    fun logError(tag: String, message: String?, throwable: Throwable?) = error(tag, message, throwable)

    fun report(tag: String, message: String?, throwable: Throwable?, logToServer: Boolean) =
        error(tag, message, throwable, logToServer)

    fun reportError(tag: String, message: String?, throwable: Throwable?, report: Boolean) =
        error(tag, message, throwable, report)
}
