package app.telemetry

import android.app.Application
import android.content.Context
import android.location.Location
import app.sdk.SdkConfig
import org.json.JSONObject

/**
 * The SDK's entry points, as the app calls them.
 */
interface SdkInterface {
    fun init(application: Application, accountID: String, serverURL: String)
    fun track(type: TrackType, trackObj: JSONObject): Boolean
    fun track(trackType: TrackType, trackInfo: String?): Boolean
    fun track(type: TrackType): Boolean
    fun onLocationChanged(location: Location?)
    fun addAccountInfo(type: AccountKey, id: String): Boolean
}

enum class TrackType { ACCOUNT_ID_ADDED }

enum class AccountKey { MERCHANT_ACCOUNT_ID, USER_ID, FACEBOOK_ID, GOOGLE_ID, TWITTER_ID, OTHER }

/**
 * The account ids given through addAccountInfo, other than the merchant's.
 */
object AccountIDs {
    val accountIds: MutableMap<AccountKey, String> = mutableMapOf()
}

object SdkConfigFactory {
    /**
     * The token is the mobile uid; errors are reported under the server's /error.
     */
    fun createConfig(siteId: String?, serverURL: String?, token: String?): SdkConfig = SdkConfig(
        JSONObject().put("siteId", siteId).put("mobileUid", token)
            .put("serverUrl", serverURL).put("errorReportingUrl", serverURL?.let { "$it/error" })
    )
}

interface SessionListener {
    fun onFlush() {}
    fun onSessionStart() {}
}

/**
 * The SDK's plugins by class, made once the SDK starts.
 */
class PluginManager(context: Context) {
    val plugins: Lazy<Map<Class<*>, SessionListener?>> = lazy { mapOf(LocationReporter::class.java to LocationReporter()) }
}

/**
 * Hands each location the app reports on as a location event.
 */
class LocationReporter : SessionListener {
    val sink: LocationReporter get() = this

    fun onLocationChanged(location: Location) {
        SdkClient.instance.trySendEvent(LocationInfo(location))
    }
}
