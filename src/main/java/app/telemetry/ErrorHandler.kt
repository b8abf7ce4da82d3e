package app.telemetry

import app.core.Logger2

class ErrorHandler(private val eventBus: EventBus) {
    internal suspend fun handleError(error: Throwable) {
        // The failure goes to both the internal and the API event streams before it is logged.
        eventBus.events.emit(EventFailedEvent(true, error))
        eventBus.api.events.emit(EventFailedEvent(true, error))
        Logger2.error("EventBus", error.message ?: "something wrong happened: ", error)
    }
}
