/*
 * Writes the default display's pixel size into info as "width,height" when config allows
 * displayResolution. If no WindowManager is available or the lookup throws, it writes FAILURE.
 */
package app.telemetry

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import app.core.SdkSettings
import org.json.JSONObject

internal class DisplayResolutionCollector(
    private val config: SdkSettings,
    private val info: JSONObject,
    private val context: Context,
) {
    fun collect() {
        if (config.configLazy.value.isAllowed("displayResolution")) {
            val metrics = try {
                val metrics = DisplayMetrics()
                val windowManager = with(context) { getSystemService(WindowManager::class.java) }
                if (windowManager != null) {
                    windowManager.defaultDisplay.getMetrics(metrics)
                    metrics
                } else {
                    null
                }
            } catch (_: Exception) {
                null
            }

            // A 1080 by 2400 display is stored as "1080,2400"; a null metrics value from either
            // failure path is stored as "FAILURE".
            info.put("displayResolution", if (metrics != null) "${metrics.widthPixels},${metrics.heightPixels}" else "FAILURE")
        }
    }
}
