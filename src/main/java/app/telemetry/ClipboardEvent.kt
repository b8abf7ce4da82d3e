/*
 * A clipboard event that answers support and enablement through shared helpers and, when built,
 * records only its label in its properties.
 */
package app.telemetry

import android.content.Context

class ClipboardEvent(private val clipboardLabel: String) : BaseEvent(DataType.CLIPBOARD), Collector {

    override fun isSupported(): Boolean {
        return CollectorDefaults.isSupported(this)
    }

    override fun isEnabled(): Boolean {
        return CollectorHelper.isEnabled(this)
    }

    override suspend fun buildPayload(context: Context) {
        properties.put("label", clipboardLabel)
    }
}
