package app.telemetry

import android.content.Context
import app.core.Logger
import org.json.JSONObject

/**
 * Reports the settings the SDK runs with to the log.
 */
internal object SettingsReporter {
    fun report(context: Context, config: JSONObject) {
        Logger.info("SettingsReporter", config.toString())
    }
}
