package app.telemetry

import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject

/**
 * Hands the telemetry events to the SDK, which sends them as it sends every event.
 */
object TelemetryClient {
    fun sendEventInternal(event: Event): Boolean = SdkClient.instance.trySendEvent(event)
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
