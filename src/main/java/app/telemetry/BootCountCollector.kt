/*
 * Adds the device boot count to the shared JSON object only when the deviceBootCount feature flag
 * allows it; otherwise the object is left unchanged.
 */
package app.telemetry

import android.content.Context
import org.json.JSONObject

internal class BootCountCollector(
    private val settings: SdkSettings,
    private val json: JSONObject,
    private val context: Context
) {
    suspend fun collect() {
        if(settings.featureFlags.value.isAllowed("deviceBootCount")) {
            json.put("deviceBootCount", BootCountReader.read(context))
           }
        }
}
