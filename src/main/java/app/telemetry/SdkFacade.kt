/*
 * Exposes the SDK's public entry points as a singleton that forwards initialization, tracking,
 * location and account calls to the shared SdkClient instance. The ID-based calls build a
 * configuration through SdkConfigFactory and pass it to initWithConfig, and both steps log any
 * Exception instead of throwing it. Each tracking call wraps its arguments in a TrackEvent and
 * returns the client's result.
 */
package app.telemetry

import android.app.Application
import android.location.Location
import app.core.Logger
import app.sdk.SdkConfig as SdkConfiguration
import org.json.JSONObject

internal object SdkFacade : SdkInterface {

    private val sdk = SdkClient.instance

    @JvmStatic
    fun getInstance(): SdkInterface = this

    override fun init(
        application: Application,
        accountID: String,
        serverURL: String
    ) {
        initWithIds(application, accountID, serverURL, "");
    }

    fun initWithIds(application: Application, siteId: String?, serverURL: String?, token: String?) {
        // This catch covers failures while the configuration is built, and initWithConfig catches
        // failures during initialization, so callers see no Exception from either step.
        return try {
            initWithConfig(application, SdkConfigFactory.createConfig(siteId, serverURL, token))
        } catch (e: Exception) {
            Logger.error("AcmeSDK", "Exception on main init with appcontext and IDs", e)
        }
    }

    fun initWithConfig(application: Application, config: SdkConfiguration) {
        try {
            SdkClient.instance.initWithJobs(config, application)
            Logger.info("AcmeSDK", "[AcmeSDK] Version 3.0.1 (2)")
        } catch (e: Exception) {
            Logger.error("AcmeSDK", "Exception on main init with configuration", e)
        }
    }

    override fun track(type: TrackType, trackObj: JSONObject): Boolean {
        return  sdk.trySendEvent(TrackEvent(trackType = type, trackInfo = trackObj))
    }

    override fun track(trackType: TrackType, trackInfo: String?): Boolean {
        // Unlike the other two overloads, the label variant goes through enqueueEvent instead of
        // trySendEvent.
        return sdk.enqueueEvent(TrackEvent(trackType = trackType, trackLabel = trackInfo))
    }

    override fun track(type: TrackType) : Boolean {
        return  sdk.trySendEvent(TrackEvent(trackType = type))
    }

    override fun onLocationChanged(location: Location?) {
        val reporter = sdk.pluginManager?.plugins?.value?.get(LocationReporter::class.java) as? LocationReporter
        // Location updates reach the sink only when a LocationReporter plugin is registered and the
        // location is non-null; otherwise they are dropped.
        if (reporter != null && location != null) reporter.sink.onLocationChanged(location)
    }

    override fun addAccountInfo(type: AccountKey, id: String): Boolean {
        sdk.addAccountInfo(type, id)
        // The result is always true, whatever addAccountInfo does.
        return true
    }
}
