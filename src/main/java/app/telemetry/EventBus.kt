package app.telemetry

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * An event that failed to be handled, and why.
 */
class EventFailedEvent(val isFailure: Boolean, val error: Throwable)

/**
 * The SDK's internal event stream, and beside it the one the API side reads.
 */
class EventBus {
    val events = MutableSharedFlow<Any>(extraBufferCapacity = 16)
    val api: EventBus by lazy { EventBus() }
}
