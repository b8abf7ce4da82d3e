package app.telemetry

import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject

/**
 * Hands the telemetry events to the SDK, which sends them as it sends every event.
 */
object TelemetryClient {
    fun sendEventInternal(event: Event): Boolean = SdkClient.instance.trySendEvent(event)

    /** The settings and collectors of the session that started last. */
    @Volatile
    var settings: SdkSettings? = null
    @Volatile
    var collectors: List<Collector> = emptyList()
    @Volatile
    var active = false

    fun register(settings: SdkSettings, vararg collectors: Collector) {
        this.settings = settings
        this.collectors = collectors.toList()
    }

    fun activate() {
        active = true
    }
}

/** One gesture as the event carries it. */
typealias EventPulseGesture = JSONObject

typealias OperationGestures = GestureEvent

/**
 * The gestures last collected.
 */
class GestureState {
    val gestures = MutableStateFlow<List<EventPulseGesture>>(emptyList())
}
