/*
 * Flow error handler that accepts a collector and an error and does nothing with either.
 */
package app.telemetry

import kotlinx.coroutines.flow.FlowCollector

internal class ErrorContinuation {
    // The error is ignored.
    suspend operator fun invoke(collector: FlowCollector<*>, error: Throwable?) {
    }
}
