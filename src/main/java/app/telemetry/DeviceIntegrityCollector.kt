/*
 * Builds a "dri" object from the "dri" feature group and adds it to info. The wV, cK and pR
 * entries are each parsed as JSON and passed through IntegrityKeys.transform with their own key
 * and number. cK alone uses the uuid as its key. Any entry that is missing or transforms to null
 * is left out.
 */
package app.telemetry

import org.json.JSONException
import org.json.JSONObject

internal class DeviceIntegrityCollector(private val info: JSONObject) {
    fun collect() {
        val uuid = IntegrityKeys.uuid
        var driObject: JSONObject? = JSONObject()
        try {
            val features = FeatureConfigs.getFeatures("dri")

            // Without the feature group, driObject becomes null and no "dri" key is written at
            // all.
            if (features == null) {
                driObject = null
            } else {
                val wV = RtConfigurationUtils.parseConfig(features, "wV", JSONObject::class.java) as JSONObject?
                val cK = RtConfigurationUtils.parseConfig(features, "cK", JSONObject::class.java) as JSONObject?
                val pR = RtConfigurationUtils.parseConfig(features, "pR", JSONObject::class.java) as JSONObject?

                val wVObject = wV?.let { IntegrityKeys.transform(it, IntegrityKeys.keyWV, 18) }
                val cKObject = cK?.let { IntegrityKeys.transform(it, uuid, 21) }
                val pRObject = pR?.let { IntegrityKeys.transform(it, IntegrityKeys.keyPR, 18) }

                // A JSONException here keeps whichever entries were already put and still writes
                // the partial object.
                try {
                    wVObject?.let { driObject?.put("wV", it) }
                    cKObject?.let { driObject?.put("cK", it) }
                    pRObject?.let { driObject?.put("pR", it) }
                } catch (_: JSONException) {
                }
            }
        } catch (_: Throwable) {
        }

        // If an earlier step threw, driObject is still the non-null object created above. It may
        // then be empty, and info still gets that empty "dri".
        driObject?.let { info.put("dri", it) }
    }
}
