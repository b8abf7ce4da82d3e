package app.telemetry

import org.json.JSONObject

class PlatformAttribute(private val settings: SdkSettings) {

    /**
     * Constructs the JSON payload for the platform attribute.
     *
     * @param sb The JSON object to be populated with the payload.
     */
    internal suspend fun buildPayload(sb: JSONObject) {
        val flags = settings.featureFlags

        // The key is added only when the flag allows it. Otherwise it is left out of the payload.
        if (flags.isAllowed("platform")) {
            sb.put("platform", "Android")
        }
    }
}
