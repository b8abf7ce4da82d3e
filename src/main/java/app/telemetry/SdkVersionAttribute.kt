package app.telemetry

import app.core.AppInfo
import org.json.JSONObject

class SdkVersionAttribute(private val settings: SdkSettings) {

    /**
     * Constructs the JSON payload for the SDK version attribute.
     *
     * @param json The JSON object to be populated with the payload.
     */
    internal suspend fun buildPayload(json: JSONObject) {
        val flags = settings.featureFlags
        // The SDK version is added only when the "sdkVer" flag allows it.
        if (flags.isAllowed("sdkVer")) {
            json.put("sdkVer", AppInfo.sdkVersion())
        }
    }
}
