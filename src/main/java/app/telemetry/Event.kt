package app.telemetry

import android.content.Context
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * The ordinal routes an event on sending: 1 is an error report, 2 a track event, 3 navigation.
 */
enum class EventType {
    LOCATION, ERROR, TRACK, NAVIGATION, MOTION_GESTURE, CLIPBOARD, SPEECH_DATA;

    val key: String get() = name.lowercase()
}

typealias DataType = EventType

typealias SdkSettings = app.core.SdkSettings

typealias DeviceUtils = app.core.DeviceUtils

typealias CollectorHelper = CollectorDefaults

fun Lazy<app.core.SdkSettings.KeyPolicy>.isAllowed(key: String): Boolean = value.isAllowed(key)

interface Event {
    val type: EventType
    fun details(): String
}

/**
 * An event whose payload is built from the device when it is collected; each key is written only
 * when the remote settings allow it.
 */
abstract class BaseEvent(type: EventType) : Event {
    val eventType = type
    private val settings = SdkSettings()
    val configLazy = settings.configLazy
    val featureFlags = settings.featureFlags
    open val properties = JSONObject()
    open val shouldSend: Boolean get() = true
    open val isImmediate: Boolean get() = false
    open val payload: JSONObject get() = properties
    open val isEligible: Boolean get() = CollectorDefaults.isEligible(this)
    open val isSpecial: Boolean get() = false
    var collectionJob: Job? = null
    /** Set once the payload is built. */
    var closed = false

    override val type: EventType = type

    override fun details(): String = payload.toString()

    suspend fun populateData(context: Context) {
        if (closed) return
        buildPayload(context)
        closed = true
    }

    /**
     * Builds the payload again if it was never built.
     */
    suspend fun validateFreshness(context: Context) = populateData(context)

    abstract suspend fun buildPayload(context: Context)
}

interface Collector {
    fun isSupported(): Boolean = CollectorDefaults.isSupported(this)
    fun isEnabled(): Boolean = CollectorDefaults.isEnabled(this)
}

object CollectorDefaults {
    /** An event is collected when the remote settings list its type. */
    fun isEnabled(collector: Collector): Boolean =
        (collector as? BaseEvent)?.featureFlags?.isAllowed(collector.eventType.key) == true

    /** Every collector here runs on any device the SDK runs on. */
    fun isSupported(collector: Collector): Boolean = true

    /** An eligible event is sent at once instead of in a batch. */
    fun isEligible(event: BaseEvent): Boolean = event.isImmediate || event.isSpecial
}

enum class NavigationType { APP, WEB }

enum class ExceptionContext

enum class ExceptionStatus

/**
 * An error report; it is sent at once.
 */
class MessageEvent(private val message: String, private val stackTrace: String?) : BaseEvent(EventType.ERROR) {
    override val isImmediate: Boolean get() = true

    override suspend fun buildPayload(context: Context) {
        properties.put("message", message).put("stackTrace", stackTrace)
    }
}
