/*
 * Writes available and total external storage capacity into info, each as decimal text and each
 * only when its own config key allows it.
 */
package app.telemetry

import android.content.Context
import android.text.TextUtils
import app.core.SdkSettings
import org.json.JSONObject

internal class ExternalStorageCollector(private val config: SdkSettings, private val context: Context, private val info: JSONObject) {
    fun collect() {
        val availableAllowed = config.configLazy.value.isAllowed("availableExtStorageCapacity")
        val totalAllowed = config.configLazy.value.isAllowed("totalExtStorageCapacity")
        // The path is read once, and only if at least one key is allowed; both capacities are
        // derived from that same text.
        if (availableAllowed || totalAllowed) {
            val path = DeviceUtils.externalStoragePath(context)
            // A null or empty path means neither key is written. The isEmpty check has already
            // ruled out null, so the !! below holds.
            if (!TextUtils.isEmpty(path)) {
                if (availableAllowed) {
                    info.put("availableExtStorageCapacity", DeviceUtils.availableCapacity(path!!).toString())
                }

                if (totalAllowed) {
                    info.put("totalExtStorageCapacity", DeviceUtils.totalCapacity(path!!).toString())
                }
            }
        }
    }
}
