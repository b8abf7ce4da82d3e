/*
 * Flow error handler that logs the error message under the GestureEventDetector tag. A null error
 * logs nothing.
 */
package app.telemetry

import app.core.Logger
import kotlinx.coroutines.flow.FlowCollector

internal class GestureErrorLogger {
    suspend operator fun invoke(collector: FlowCollector<*>, error: Throwable?) {
        if (error != null) {
            Logger.log("GestureEventDetector", error.message)
        }
    }
}
