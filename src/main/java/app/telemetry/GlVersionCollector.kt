/*
 * Puts the GL version from the device utilities into the shared JSON object when the feature flags
 * allow that key.
 */
package app.telemetry

import android.content.Context
import app.core.DeviceUtils
import app.core.SdkSettings
import org.json.JSONObject

class GlVersionCollector(private val config: SdkSettings, private val json: JSONObject, private val context: Context) {
    suspend fun run() {
        if (config.featureFlags.value.isAllowed("glVersion")) {
            json.put("glVersion", DeviceUtils.glVersion(context))
        }
    }
}
