/*
 * Records every incoming event with the benchmark, then holds the sendable ones in a thread-safe
 * in-memory list once their data is populated; failures are logged rather than thrown.
 */
package app.telemetry

import android.content.Context
import app.core.Logger
import java.util.concurrent.CopyOnWriteArrayList

internal class BatchEventSource(
    private val context: Context,
    private val eventApiBenchmark: EventApiBenchmark,
) {
    private val pendingEvents = CopyOnWriteArrayList<BaseEvent>()

    suspend fun enqueueEvent(event: BaseEvent) {
        try {
            eventApiBenchmark.recorder.record(EventRecord(event))
            if (!event.shouldSend) {
                return
            }
            // Data is populated only when there is no collection job or it is no longer active, so
            // it is not populated again while a collection is still running.
            if (event.collectionJob == null || event.collectionJob?.isActive == false) {
                event.populateData(context)
            }
            pendingEvents.add(event)
        } catch (error: Throwable) {
            Logger.report(
                tag = "BatchEventSource",
                message = error.message,
                throwable = null,
                logToServer = true
            )
        }
    }
}
