/*
 * A motion-gesture event that defers support and enablement checks to shared helpers and, when
 * built, copies its gesture objects in list order into one JSON array property.
 */
package app.telemetry

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

class GestureEvent(private val gestureEvents: List<JSONObject>) : BaseEvent(DataType.MOTION_GESTURE), Collector {

    override fun isSupported(): Boolean {
        return CollectorDefaults.isSupported(this)
    }

    override fun isEnabled(): Boolean {
        return CollectorHelper.isEnabled(this)
    }

    override suspend fun buildPayload(context: Context) {
        properties.put("gestures", JSONArray().apply { gestureEvents.forEach { put(it) } })
    }
}
