package app.telemetry

import org.json.JSONObject

class PlatformAttribute(private val settings: SdkSettings) {

    /**
     * Constructs the JSON payload for the platform attribute.
     *
     * @param json The JSON object to be populated with the payload.
     */
    internal suspend fun buildPayload(json: JSONObject) {
        val flags = settings.featureFlags

        // The key is added only when the flag allows it. Otherwise it is left out of the payload.
        if (flags.isAllowed("platform")) {
            json.put("platform", "Android")
        }
    }
}
