package app.telemetry

import android.content.Context
import app.core.ValueHolder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

interface EventPipeline

/**
 * Collects each event's payload, then sends it at once or keeps it in the buffer until a batch is
 * full or the flush alarm fires.
 */
internal class DefaultEventPipeline(
    private val processor: EventProcessor,
    val dispatcher: EventScheduler,
    benchmark: EventApiBenchmark,
    storage: EventStorage,
    cache: EventCache,
) : EventPipeline {
    init {
        dispatcher.buffer = cache
    }

    suspend fun processEvent(event: Event) = processor.process(event, dispatcher.buffer)

    companion object {
        @Volatile
        var instance: DefaultEventPipeline? = null
    }
}

class EventRecord(val event: BaseEvent)

/**
 * Counts the events the pipeline took, by type.
 */
class EventApiBenchmark private constructor() {
    val recorder: EventApiBenchmark get() = this
    val counts = ConcurrentHashMap<EventType, Int>()

    fun record(record: EventRecord) {
        counts.merge(record.event.eventType, 1, Int::plus)
    }

    companion object {
        fun create() = EventApiBenchmark()
    }
}

/**
 * The context event payloads are collected with.
 */
class EventStorage(val context: Context, private val benchmark: EventApiBenchmark)

/**
 * The buffer of events waiting to be sent.
 */
class EventCache(context: Context, private val benchmark: EventApiBenchmark) {
    val events = CopyOnWriteArrayList<Event>()

    fun flush(): Boolean {
        val batch = events.toList()
        events.removeAll(batch)
        batch.forEach { SdkClient.instance.sendEventToNetwork(it) }
        return true
    }
}

internal class EventUploader(private val apiClient: ApiClient) {
    fun upload(event: Event) = SdkClient.instance.sendEventToNetwork(event)
}

class RequestMonitor {
    var benchmark: EventApiBenchmark? = null
}

class EventScheduler(context: Context, val monitor: RequestMonitor, private val benchmark: EventApiBenchmark) {
    lateinit var buffer: EventCache
}

internal class EventProcessor(
    private val benchmark: EventApiBenchmark,
    private val uploader: EventUploader,
    private val storage: EventStorage,
    private val cache: EventCache,
    /** When the last event was taken. */
    private val lastEventMillis: ValueHolder<Long>,
) {
    suspend fun process(event: Event, buffer: EventCache) {
        lastEventMillis.value = System.currentTimeMillis()
        if (event is BaseEvent) {
            benchmark.recorder.record(EventRecord(event))
            if (!event.shouldSend) return
            event.populateData(storage.context)
        }
        // An error report or an eligible event goes out at once; the rest waits for a full batch.
        if (event.type == EventType.ERROR || (event as? BaseEvent)?.isEligible == true) {
            uploader.upload(event)
            return
        }
        buffer.events.add(event)
        val batchSize = SdkClient.instance.getSdkConfigSafe()?.batchSize() ?: 0
        if (buffer.events.size >= batchSize) buffer.flush()
    }
}
