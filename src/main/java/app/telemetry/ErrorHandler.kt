/*
 * Reports a failure to both event streams the bus exposes, then logs it.
 */
package app.telemetry

import app.core.Logger

class ErrorHandler(private val eventBus: EventBus) {
    internal suspend fun handleError(error: Throwable) {
        eventBus.events.emit(EventFailedEvent(true, error))
        eventBus.api.events.emit(EventFailedEvent(true, error))
        // Fallback text is used when the error has no message.
        Logger.error("EventBus", error.message ?: "something wrong happened: ", error)
    }
}
