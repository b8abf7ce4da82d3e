/*
 * Writes the UI mode into the shared JSON object when the high-priority flag set names that key.
 */
package app.telemetry

import android.content.Context
import app.core.DeviceUtils
import app.core.SdkSettings
import org.json.JSONObject

class UiModeCollector(private val config: SdkSettings, private val context: Context, private val json: JSONObject) {
    suspend fun run() {
        if (config.featureFlags.value.highPriorityKeys.contains("uiMode")) {
            // A null result leaves the key unset.
            DeviceUtils.uiMode(context)?.let { json.put("uiMode", it) }
        }
    }
}
