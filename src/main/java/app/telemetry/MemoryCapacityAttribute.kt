package app.telemetry

import android.content.Context
import org.json.JSONObject

class MemoryCapacityAttribute(private val settings: SdkSettings) {

    /**
     * Constructs the JSON payload for the memory capacity attribute.
     *
     * @param context The context of the application.
     * @param json The JSON object to be populated with the payload.
     */
    internal suspend fun buildPayload(context: Context, json: JSONObject) {
        val flags = settings.featureFlags

        // The memory total is written with toString(), so the payload carries it as text rather
        // than as a JSON number.
        if (flags.isAllowed("totalMemoryCapacity")) {
            json.put("totalMemoryCapacity", DeviceUtils.getTotalMemory(context).toString())
        }
    }
}
