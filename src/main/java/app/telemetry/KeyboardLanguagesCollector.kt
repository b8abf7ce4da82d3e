/*
 * Writes the enabled keyboard languages text into info, capped in length, when config allows it.
 */
package app.telemetry

import android.content.Context
import app.core.SdkSettings
import org.json.JSONObject

internal class KeyboardLanguagesCollector(private val config: SdkSettings, private val context: Context, private val info: JSONObject) {
    fun collect() {
        if (config.configLazy.value.isAllowed("enabledKeyboardsLanguages")) {
            val languages = DeviceUtils.getEnabledKeyboardLanguages(context)
            // Text shorter than 250 characters is kept whole. Text of 250 or more is cut to its
            // first 249 characters, so 300 becomes 249 and 250 also becomes 249.
            info.put("enabledKeyboardsLanguages", languages.substring(0, if (languages.length < 250) languages.length else 249))
        }
    }
}
