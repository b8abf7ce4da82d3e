package app.telemetry

class GesturesCollector(private val gestureState: GestureState) {

    /**
     * Sends the collected gestures as an event and updates the gesture state.
     *
     * @param gestures The list of gestures to be collected.
     */
    internal suspend fun collect(gestures: List<EventPulseGesture>) {
        TelemetryClient.sendEventInternal(
            OperationGestures(gestures)
        )

        // The state is updated only after the send returns. If sending throws, the previous
        // gestures stay.
        gestureState.gestures.value = gestures
    }

}
