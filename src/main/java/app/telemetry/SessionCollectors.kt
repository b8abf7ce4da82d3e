package app.telemetry

import app.core.ElapsedClock
import app.core.ForegroundInfo
import app.core.ForegroundState
import app.core.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/*
 * The collectors SessionTracker registers with TelemetryClient when a session starts. No caller
 * says what each one gathers, so they carry only the Collector defaults (enabled when the remote
 * settings list them).
 */
class AppStateCollector private constructor() : Collector {
    companion object {
        fun create() = AppStateCollector()
    }
}

class DisplayCollector : Collector
class BatteryCollector : Collector
class StorageCollector : Collector
class SensorCollector : Collector
class AccessibilityCollector : Collector
class ConnectivityCollector : Collector
class PackageCollector : Collector
class LocationCollector : Collector
class HardwareCollector : Collector
class NetworkServicesCollector : Collector

/**
 * The foreground state alone, out of the monitor's (state, activity) pairs.
 */
internal class ForegroundStateFlow(pairs: Flow<Pair<ForegroundState, ForegroundInfo>>) : Flow<ForegroundState> by pairs.map({ it.first })

/**
 * Notes when the foreground state last changed.
 */
internal class ForegroundStateHandler(private val tracker: SessionTracker) {
    fun handle(state: ForegroundState) {
        tracker.lastTimestamp = ElapsedClock.now()
    }
}

/**
 * The monitor's (state, activity) pairs, each a transition.
 */
internal class ForegroundTransitionFlow(pairs: Flow<Pair<ForegroundState, ForegroundInfo>>) : Flow<Pair<ForegroundState, ForegroundInfo>> by pairs

/**
 * Logs each transition with the session it belongs to.
 */
internal class ForegroundTransitionHandler(private val tracker: SessionTracker) {
    fun handle(transition: Pair<ForegroundState, ForegroundInfo>) {
        Logger.info("SessionTracker", "session ${tracker.sessionId}: ${transition.first} ${transition.second.activityName}")
    }
}
