package app.telemetry

import app.core.SdkState
import kotlinx.coroutines.flow.Flow

/**
 * Whether the pipeline may send: ACTIVE once the SDK is, UNKNOWN before and after.
 */
enum class SessionState { UNKNOWN, ACTIVE }

internal typealias EventBufferCompat = EventCache

/** Keeps an event until the SDK is active. */
internal fun EventCache.handleEvent(event: BaseEvent) = events.add(event)

internal typealias EventSource = EventUploader

internal fun EventUploader.handle(event: BaseEvent) = upload(event)

/**
 * The SDK state every pipeline follows.
 */
internal object SharedFlowHolder {
    fun flow(): Flow<SdkState> = StateNotifier.shared.sdkState().stateFlow()
}

internal class SdkConfigFlow(states: Flow<SdkState>, pipeline: GatedEventPipeline) : Flow<SdkState> by states

internal class SdkConfigHandler(private val pipeline: GatedEventPipeline) {
    fun handle(state: SdkState) {
        pipeline.statusFlow.value = if (state == SdkState.ACTIVE) SessionState.ACTIVE else SessionState.UNKNOWN
    }
}
