package app.telemetry

import android.content.Context
import org.json.JSONObject

class LocaleAttribute(private val settings: SdkSettings) {

    /**
     * Constructs the JSON payload for the locale attribute.
     *
     * @param context The context of the application.
     * @param json The JSON object to be populated with the payload.
     */
    internal suspend fun buildPayload(context: Context, json: JSONObject) {
        val flags = settings.featureFlags

        // The locale is added only when the "appLocale" flag allows it.
        if (flags.isAllowed("appLocale")) {
            json.put("appLocale", DeviceUtils.locale(context))
        }
    }
}
