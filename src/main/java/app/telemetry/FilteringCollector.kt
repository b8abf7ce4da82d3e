/*
 * Passes a PendingEvent on to upstream only when it is not skipped and its event is not closed.
 * Other values are dropped, and emit returns normally.
 */
package app.telemetry

import kotlinx.coroutines.flow.FlowCollector

internal class FilteringCollector(private val upstream: FlowCollector<PendingEvent>) : FlowCollector<PendingEvent> {
    override suspend fun emit(value: PendingEvent) {
        if (value.skipped) return
        if (value.event.closed) return
        upstream.emit(value)
    }
}
