/*
 * Puts the app version read through AppInfo into the shared JSON object when the feature flags
 * allow the key.
 */
package app.telemetry

import android.content.Context
import app.core.AppInfo
import app.core.SdkSettings
import org.json.JSONObject

class AppVersionCollector(private val config: SdkSettings, private val json: JSONObject, private val context: Context) {
    suspend fun run() {
        if (config.featureFlags.value.isAllowed("appVer")) {
            json.put("appVer", AppInfo.appVersion(context))
        }
    }
}
