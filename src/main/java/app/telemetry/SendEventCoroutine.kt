/*
 * Routes one event after suspending until the pipeline's status flow emits a non-null value, then
 * hands it to the compat buffer, the event source or the batch source.
 */
package app.telemetry

import app.core.Logger
import kotlinx.coroutines.flow.first

internal class SendEventCoroutine(
    private val sender: GatedEventPipeline,
    private val event: BaseEvent,
) {
    suspend fun send() {
        try {
                // Any status other than ACTIVE buffers the event; under ACTIVE, eligible events go
                // to the event source and the rest are batched.
                if(sender.statusFlow.first { it != null } != SessionState.ACTIVE) sender.eventBufferCompat.handleEvent(event)
                else if(event.isEligible) sender.eventSource.handle(event)
                else sender.batchEventSource.enqueueEvent(event)
        } catch (throwable: Throwable) {
            Logger.report(
                tag = "EventApi",
                message = "sendEvent failure",
                throwable = throwable,
                logToServer = true
            )
        }
    }
}
