package app.telemetry

import app.core.AppInfo
import org.json.JSONObject

/**
 * The keys the "dri" entries are transformed with. This build holds none of them (only the uuid,
 * the device's global id), so transform fails plainly and the entries are left out.
 */
internal object IntegrityKeys {
    val uuid: String get() = AppInfo.getGlobalId()
    val keyWV: String? = null
    val keyPR: String? = null

    fun transform(entry: JSONObject, key: String?, version: Int): JSONObject? =
        throw UnsupportedOperationException("the integrity keys are not part of this build")
}
