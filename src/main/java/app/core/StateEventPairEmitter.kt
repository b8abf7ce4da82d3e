/*
 * Emits a foreground state and info pair onto the shared events flow.
 */
package app.core

class StateEventPairEmitter {

    suspend operator fun invoke(state: ForegroundState, event: ForegroundInfo) {
        ForegroundMonitors.instance.events().emit(Pair(state, event))
    }
}
