/*
 * Holds the event buffer, the event sources and a session status flow. On construction it starts
 * listening to the shared SDK config flow and passes each config to a handler that receives this
 * pipeline.
 */
package app.telemetry

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class GatedEventPipeline(
    private val eventBus: EventBus,
    val eventBufferCompat: EventBufferCompat,
    eventApiBenchmark: EventApiBenchmark,
    val eventSource: EventSource,
    val batchEventSource: BatchEventSource
) : EventPipeline {
    /**
     * Starts at UNKNOWN. As a StateFlow it keeps only the latest status and replays it to new
     * collectors.
     */
    val statusFlow = MutableStateFlow(SessionState.UNKNOWN)

    companion object {
        @Volatile
        private var instance: EventPipeline? = null

    }

    init {
        val sdkConfigFlow = SharedFlowHolder.flow()

        // Collection is launched in the event scope, so init returns at once and configs are
        // handled asynchronously.
        val configHandler = SdkConfigHandler(this)
        SdkConfigFlow(sdkConfigFlow, this)
            .onEach { configHandler.handle(it) }
            .launchIn(SdkScopes.eventScope())
    }

}
