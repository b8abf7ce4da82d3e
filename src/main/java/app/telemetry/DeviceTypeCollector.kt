/*
 * If the flags allow the device type key, it puts null for it, which org.json treats as removing
 * the key.
 */
package app.telemetry

import app.core.SdkSettings
import org.json.JSONObject

class DeviceTypeCollector(private val config: SdkSettings, private val json: JSONObject) {
    suspend fun run() {
        if (config.featureFlags.value.isAllowed("deviceType")) {
            val value: String? = null
            json.put("deviceType", value)
        }
    }
}
