/*
 * Records whether installs from unknown sources are permitted, putting the result into the shared
 * JSON object when the feature flags allow that key.
 */
package app.telemetry

import android.content.Context
import app.core.DeviceUtils
import app.core.SdkSettings
import org.json.JSONObject

class UnknownAppsCollector(private val config: SdkSettings, private val json: JSONObject, private val context: Context) {
    suspend fun run() {
        if (config.featureFlags.value.isAllowed("canInstallUnknownApps")) {
            json.put("canInstallUnknownApps", DeviceUtils.canInstallUnknownApps(context))
        }
    }
}
