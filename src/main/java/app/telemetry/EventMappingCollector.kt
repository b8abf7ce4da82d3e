/*
 * Wraps each emitted event in a PendingEvent and forwards it to the wrapped collector, one for
 * one.
 */
package app.telemetry

import kotlinx.coroutines.flow.FlowCollector

class EventMappingCollector(private val upstream: FlowCollector<PendingEvent>) : FlowCollector<BaseEvent> {
    override suspend fun emit(value: BaseEvent) {
        upstream.emit(PendingEvent(value))
    }
}
