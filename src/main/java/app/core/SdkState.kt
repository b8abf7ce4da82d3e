/*
 * SDK lifecycle states, and a holder exposing the current one as a StateFlow, starting at
 * STARTING.
 */
package app.core

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

enum class SdkState { STARTING, INVALID_CONF, ERROR, ACTIVE, DESTROYED }

/**
 * The SDK's state as it changes.
 */
class SdkStateFlow {
    private val state = MutableStateFlow(SdkState.STARTING)

    fun stateFlow(): StateFlow<SdkState> = state

    fun setState(value: SdkState) {
        state.value = value
    }
}

interface SdkStateListener {
    fun sdkState(): SdkStateFlow
}
