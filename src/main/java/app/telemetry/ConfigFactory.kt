/*
 * Builds an NsdServiceRegistrar from the "app/nsd" feature group, filling each setting from its
 * feature value or a fixed default. It returns null when that group is absent.
 */
package app.telemetry

import android.content.Context
import app.core.NetworkStateMonitor
import app.core.toStringArray
import org.json.JSONArray
import java.util.concurrent.TimeUnit

internal object NsdServiceRegistrarFactory {

    fun create(context: Context): NsdServiceRegistrar? {
        val features = FeatureConfigs.getFeatures("app/nsd") ?: return null

        val servicesArray = RtConfigurationUtils.parseConfig(features, "services", JSONArray::class.java) as JSONArray?
        val services = servicesArray?.toStringArray() ?: emptyArray()

        // A missing or non-numeric "dd" value, such as "abc", falls back to 30 seconds, which is
        // 30000 ms.
        val deadlineMs = RtConfigurationUtils.findOverride(features, "dd")?.value?.toLongOrNull()
            ?: TimeUnit.SECONDS.toMillis(30)

        // Without a parsable "max" value, the result count is effectively unlimited
        // (Int.MAX_VALUE).
        val maxResults = RtConfigurationUtils.findOverride(features, "max")?.value?.toIntOrNull()
            ?: Int.MAX_VALUE

        // Only "true" in any letter case enables this; "TRUE" gives true, while "yes" or a missing
        // feature gives false.
        val lockMisconfigured = RtConfigurationUtils.findOverride(features, "lockMc")?.value?.equals("true", ignoreCase = true) ?: false

        val nsdSettings = NsdSettings(
            services = services.toList(),
            deadlineMs = deadlineMs,
            maxResults = maxResults,
            lockMisconfigured = lockMisconfigured,
        )

        return NsdServiceRegistrar(
            context,
            nsdSettings,
            NetworkStateMonitor,
        )
    }
}
