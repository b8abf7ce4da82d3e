/*
 * Adds ROM build information to the shared JSON object under one key, only when the feature flags
 * allow it.
 */
package app.telemetry

import app.core.DeviceUtils
import app.core.SdkSettings
import org.json.JSONObject

class RomBuildCollector(private val config: SdkSettings, private val json: JSONObject) {
    suspend fun run() {
        if (config.featureFlags.value.isAllowed("romBuildInfo")) {
            json.put("romBuildInfo", DeviceUtils.romBuildInfo())
        }
    }
}
