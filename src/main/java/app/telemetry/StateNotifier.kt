package app.telemetry

import app.core.SdkState
import app.core.SdkStateFlow
import app.core.SdkStateListener

/**
 * The SDK state, with the work waiting for a state.
 */
class StateNotifier : SdkStateListener {
    private val state = SdkStateFlow()
    val stateQueue = StateQueue()

    override fun sdkState(): SdkStateFlow = state

    fun setState(value: SdkState) {
        state.setState(value)
        stateQueue.run(value)
    }

    inner class StateQueue {
        private val waiting = mutableListOf<Pair<SdkState, () -> Boolean>>()

        /**
         * Runs the block once the state is reached (now, if it holds); a block answering false
         * waits for the next time.
         */
        fun onState(value: SdkState, block: () -> Boolean) {
            synchronized(this) { waiting += value to block }
            run(state.stateFlow().value)
        }

        internal fun run(value: SdkState) {
            val due = synchronized(this) { waiting.filter { it.first == value }.also { waiting.removeAll(it) } }
            val again = due.filterNot { it.second() }
            synchronized(this) { waiting += again }
        }
    }

    companion object {
        @JvmField
        val shared = StateNotifier()
    }
}

object StateNotifierFactory {
    fun create(): StateNotifier = StateNotifier.shared
}
