/*
 * Defines a tracking event whose payload is its properties object. At build time that object gets
 * the track label or JSON info, the track type and, for account-ID events, a snapshot of all
 * account IDs, and each of these parts is gated by its own config flag. The event always asks to
 * be sent and is never immediate.
 */
package app.telemetry

import android.content.Context
import app.core.Logger
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

internal class TrackEvent(
    private val trackType: TrackType,
    private val trackLabel: String? = null,
    private val trackInfo: JSONObject? = null,
) : BaseEvent(DataType.TRACK), Collector {

    override val shouldSend: Boolean
        get() = true

    override val isImmediate: Boolean
        get() = false

    override val payload: JSONObject
        get() = properties

    override suspend fun buildPayload(context: Context) {
        val payload = properties
        if(configLazy.value.isAllowed("trackInfo")) {
                // trackInfo is written only when exactly one of the JSON info and the label is
                // set; when both or neither are given, the key is left out.
                when {
                    trackInfo != null && trackLabel == null -> {
                        payload.put("trackInfo", trackInfo)
                    }
                    trackInfo == null && trackLabel != null -> {
                        payload.put("trackInfo", trackLabel)
                    }
                }
            }
        if(configLazy.value.isAllowed("trackType")) {
                payload.put("trackType", trackType)
              }
        if ((configLazy.value.isAllowed("unique_ids"))
            && (trackType == TrackType.ACCOUNT_ID_ADDED)
        ) {
            // The IDs are iterated under a lock on the AccountIDs class, which serializes this
            // read with any other code that synchronizes on that class.
            val jArray = synchronized(AccountIDs::class.java) {
                val ids = AccountIDs.accountIds
                val array = JSONArray()
                try {
                    for (entry in ids.entries) {
                        val item = JSONObject()
                        try {
                            val key = entry.key
                            val value = entry.value
                            // Each entry becomes its own single-key object keyed by the key's
                            // lowercased text, so a key that prints as EMAIL gives {"email":
                            // value}.
                            item.put(key.toString().lowercase(Locale.getDefault()), value)
                            array.put(item)
                        } catch (e: Exception) {
                            Logger.error(
                                "AccountIDs",
                                "AccountIDs::getAllIDs() -> got exception while iterating on Account Keys",
                                e
                            )
                        }
                    }
                } catch (e: Exception) {
                    // A failure of the iteration itself ends the loop and is both sent as an error
                    // event and logged. The entries added before the failure are still returned.
                    val message = "AccountIDs::getAllIDs() -> got exception: " + e.message
                    SdkClient.instance.logErrorEvent(message, null)
                    Logger.error("AccountIDs", "AccountIDs::getAllIDs() -> got exception", e)
                }
                array
            }
            payload.put("unique_ids", jArray)
        }
    }
}
