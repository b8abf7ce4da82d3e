/*
 * Runs the event's freshness check against the given context.
 */
package app.telemetry

import android.content.Context

internal class InitAction(private val event: BaseEvent, private val context: Context) {
    internal suspend fun run() {
        event.validateFreshness(context)
    }
}
