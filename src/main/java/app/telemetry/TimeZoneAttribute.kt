package app.telemetry

import app.core.AppInfo
import org.json.JSONObject

class TimeZoneAttribute(private val settings: SdkSettings) {

    /**
     * Constructs the JSON payload for the time zone attribute.
     *
     * @param sb The JSON object to be populated with the payload.
     */
    internal suspend fun buildPayload(sb: JSONObject) {
        val flags = settings.featureFlags

        // The time zone name is added only when the "timeZoneName" flag allows it.
        if (flags.isAllowed("timeZoneName")) {
            sb.put("timeZoneName", AppInfo.timeZoneName())
        }
    }
}
