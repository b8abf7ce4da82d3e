/*
 * Forwards only SUCCESS result codes downstream and silently drops every other code.
 */
package app.telemetry

import kotlinx.coroutines.flow.FlowCollector

class SuccessFilter(private val downstream: FlowCollector<ResultCode>) : FlowCollector<ResultCode> {
    override suspend fun emit(value: ResultCode) {
        if (value == ResultCode.SUCCESS) downstream.emit(value)
    }
}
