/*
 * Logs uncaught coroutine failures under a tag, with the message and the throwable.
 */
package app.core

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext

class LoggingExceptionHandler(
    private val tag: String = "SdkCoroutineExceptionHandler"
) : CoroutineExceptionHandler {
    /**
     * Returning the CoroutineExceptionHandler key lets the coroutine context find this object as
     * its exception handler.
     */
    override val key: CoroutineContext.Key<*>
        get() = CoroutineExceptionHandler

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Logger.d(tag, exception.message, exception, canPrintLogs = true)
    }
}
