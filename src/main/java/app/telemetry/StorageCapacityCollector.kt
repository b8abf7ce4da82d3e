/*
 * When the totalStorageCapacity flag allows it, writes the total capacity of the data directory's
 * path into the shared JSON object as a string.
 */
package app.telemetry

import android.os.Environment
import org.json.JSONObject

internal class StorageCapacityCollector(
    private val settings: SdkSettings,
    private val json: JSONObject,
) {
    suspend fun collect() {
         if((settings.featureFlags.value.isAllowed("totalStorageCapacity"))) {
                json.put("totalStorageCapacity", DeviceUtils.totalCapacity(Environment.getDataDirectory().path).toString())
             }
        }
}
