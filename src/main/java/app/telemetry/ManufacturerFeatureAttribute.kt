package app.telemetry

import android.content.Context
import org.json.JSONObject

class ManufacturerFeatureAttribute(private val settings: SdkSettings) {

    /**
     * Constructs the JSON payload for the manufacturer features attribute.
     *
     * @param context The context of the application.
     * @param json The JSON object to be populated with the payload.
     */
    internal suspend fun buildPayload(context: Context, json: JSONObject) {
        val flags = settings.featureFlags

        // The manufacturer-features value is added only when the "hasManufacturerFeatures" flag
        // allows it.
        if (flags.isAllowed("hasManufacturerFeatures")) {
            json.put("hasManufacturerFeatures", DeviceUtils.hasManufacturerFeatures(context))
        }
    }
}
