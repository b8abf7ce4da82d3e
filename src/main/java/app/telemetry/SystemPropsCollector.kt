/*
 * Builds a systemProps object from the props array of the systemProps feature configuration and
 * attaches it to the target JSON object.
 */
package app.telemetry

import app.core.AppInfo
import org.json.JSONArray
import org.json.JSONObject

internal class SystemPropsCollector(val target: JSONObject) {

    suspend fun collect() {
        val payload = JSONObject()
        var props: JSONObject? = payload
        try {
            val features = FeatureConfigs.getFeatures("systemProps")
            // Without a feature configuration nothing is attached; an empty or missing props array
            // still attaches an empty object.
            if (features == null) {
                props = null
            } else {
                val array = RtConfigurationUtils.parseConfig(features, "props", JSONArray::class.java)
                if (!AppInfo.isNullOrEmpty(array)) {
                    BuildInfo.collectProps(array, payload)
                }
            }
        } catch (t: Throwable) {
            // a failure keeps whatever was collected so far
        }
        // If getFeatures itself throws, props is still the payload, so an empty object is
        // attached.
        if (props != null) target.put("systemProps", props)
    }
}
