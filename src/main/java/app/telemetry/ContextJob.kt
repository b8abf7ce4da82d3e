/*
 * Job that sends the config held in its SdkSettings to SettingsReporter, using the stored context.
 */
package app.telemetry

import android.content.Context
import app.core.SdkSettings

internal class ContextJob(private val context: Context, private val settings: SdkSettings) {
    fun run() {
        SettingsReporter.report(context, settings.config)
    }
}
