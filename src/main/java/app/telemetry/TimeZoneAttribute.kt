package app.telemetry

import app.core.AppInfo
import org.json.JSONObject

class TimeZoneAttribute(private val settings: SdkSettings) {

    /**
     * Constructs the JSON payload for the time zone attribute.
     *
     * @param json The JSON object to be populated with the payload.
     */
    internal suspend fun buildPayload(json: JSONObject) {
        val flags = settings.featureFlags

        // The time zone name is added only when the "timeZoneName" flag allows it.
        if (flags.isAllowed("timeZoneName")) {
            json.put("timeZoneName", AppInfo.timeZoneName())
        }
    }
}
