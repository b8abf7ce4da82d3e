/*
 * Forwards only non-empty strings to the wrapped collector; empty strings are dropped silently.
 */
package app.telemetry

import kotlinx.coroutines.flow.FlowCollector

class NonEmptyStringFlow(private val upstream: FlowCollector<String>) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        if (value.isNotEmpty()) upstream.emit(value)
    }
}
