/*
 * Stores the root directory's total capacity, as a string, in the shared JSON object when the
 * flags list the key as high priority.
 */
package app.telemetry

import android.os.Environment
import app.core.DeviceUtils
import app.core.SdkSettings
import org.json.JSONObject

class TotalCapacityCollector(private val config: SdkSettings, private val json: JSONObject) {
    suspend fun run() {
        if (config.featureFlags.value.highPriorityKeys.contains("totalSystemCapacity")) {
            json.put("totalSystemCapacity", DeviceUtils.totalCapacity(Environment.getRootDirectory().path).toString())
        }
    }
}
