/*
 * When a session starts, it registers SDK settings and a fixed set of device collectors with the
 * telemetry client and then activates it. It then launches two collections of the foreground
 * monitor flow in the default scope, one for state and one for transitions. Each tracker carries
 * its own random session ID and a start timestamp.
 */
package app.telemetry

import app.core.ForegroundMonitors
import app.core.ElapsedClock
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.util.UUID
import java.util.concurrent.TimeUnit

class SessionTracker(private val foregroundMonitor: ForegroundMonitors) : SessionListener {
    /**
     * Fixed per instance, so each new tracker gets a new random UUID.
     */
    internal val sessionId = UUID.randomUUID().toString()
    /**
     * Taken from the elapsed clock when the tracker is constructed.
     */
    internal var lastTimestamp = ElapsedClock.now()
    companion object {
        internal const val INITIAL_COUNT = 0
        // 10 seconds converts to 10000 milliseconds.
        internal val TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10) // Timeout duration in milliseconds
    }

    override fun onSessionStart() {
        // Registration is done before activate(), so the listed collectors are in place when the
        // client activates.
        TelemetryClient.register(
            SdkSettings(),
            AppStateCollector.create(),
            DisplayCollector(),
            BatteryCollector(),
            StorageCollector(),
            SensorCollector(),
            AccessibilityCollector(),
            ConnectivityCollector(),
            PackageCollector(),
            LocationCollector(),
            HardwareCollector(),
            NetworkServicesCollector()
        )
        TelemetryClient.activate()
        val stateHandler = ForegroundStateHandler(this)
        // distinctUntilChanged drops consecutive equal values, so a repeated state reaches the
        // handler only once.
        ForegroundStateFlow(foregroundMonitor.asFlow())
            .distinctUntilChanged()
            .onEach { stateHandler.handle(it) }
            .launchIn(SdkScopes.defaultScope)
        val transitionHandler = ForegroundTransitionHandler(this)
        // Collects the monitor flow separately from the state collection above and passes distinct
        // transitions to their own handler.
        ForegroundTransitionFlow(foregroundMonitor.asFlow())
            .distinctUntilChanged()
            .onEach { transitionHandler.handle(it) }
            .launchIn(SdkScopes.defaultScope)
    }
}
