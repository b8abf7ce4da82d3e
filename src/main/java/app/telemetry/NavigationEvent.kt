/*
 * A navigation event whose payload adds page details, each only when its feature flag allows it.
 * Eligibility comes from the collector defaults, and the event is never special.
 */
package app.telemetry

import android.content.Context
import org.json.JSONObject

class NavigationEvent(
    internal val pageID: String?,
    internal val pageTitle: String,
    internal val pageCategory: String? = null,
    val navigationType: NavigationType,
    internal val sessionID: String? = null,
    internal val other: String? = null
) : BaseEvent(EventType.NAVIGATION) {

    /**
     * Joins the event type key and the lowercased navigation type, so a key "nav_" with type BACK
     * gives "nav_back".
     */
    val trackedType: String
        get() = "${eventType.key}${navigationType.toString().lowercase()}"

    override val isEligible: Boolean
        get() = CollectorDefaults.isEligible(this)

    override val properties: JSONObject
        get() = super<BaseEvent>.properties

    override val isSpecial: Boolean
        get() = false

    override suspend fun buildPayload(context: Context) {
        // The fields are put into the object returned by the BaseEvent properties.
        val payload = properties
        if (featureFlags.isAllowed("pageTitle")) {
            payload.put("pageTitle", pageTitle)
        }
        if (featureFlags.isAllowed("pageID")) {
            // JSONObject.put with a null value removes the key, so a null pageID, pageCategory,
            // sessionID or other is left out even when its flag allows it.
            payload.put("pageID", pageID)
        }
        if (featureFlags.isAllowed("pageCategory")) {
            payload.put("pageCategory", pageCategory)
        }
        if (featureFlags.isAllowed("sessionID")) {
            payload.put("sessionID", sessionID)
        }
        if (featureFlags.isAllowed("other")) {
            payload.put("other", other)
        }
    }
}
