package app.telemetry

import app.core.ForegroundInfo
import app.core.ForegroundMonitors
import app.core.ForegroundState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on the state of each foreground pair.
 */
class PairFirstFlowCollector(private val downstream: FlowCollector<ForegroundState>) : FlowCollector<Pair<ForegroundState, ForegroundInfo>> {
    override suspend fun emit(value: Pair<ForegroundState, ForegroundInfo>) = downstream.emit(value.first)
}

/**
 * Passes on each state paired with the activity that last changed it.
 */
class PairValueEmitter(private val downstream: FlowCollector<Pair<ForegroundState, ForegroundInfo>>) : FlowCollector<ForegroundState> {
    override suspend fun emit(value: ForegroundState) =
        downstream.emit(Pair(value, ForegroundMonitors.appState().value ?: ForegroundInfo(null)))
}
