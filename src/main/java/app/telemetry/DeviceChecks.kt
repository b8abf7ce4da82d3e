/*
 * Device checks for mocked locations, hooking, boot count and system properties, plus small types
 * used when queuing events and retrying.
 */
package app.telemetry

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.provider.Settings
import org.json.JSONArray
import org.json.JSONObject

object MockLocationUtils {
    /**
     * Android S replaced isFromMockProvider with isMock, so the branch picks whichever the device
     * has.
     */
    fun isMockLocation(location: Location): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) location.isMock else @Suppress("DEPRECATION") location.isFromMockProvider

    /**
     * Installed apps, other than this one, that ask to mock locations.
     */
    fun mockLocationAppsCount(context: Context): Int =
        context.packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS).count {
            // Apps with no requested permissions give null and are not counted.
            it.packageName != context.packageName && it.requestedPermissions?.contains(Manifest.permission.ACCESS_MOCK_LOCATION) == true
        }

    /**
     * An unset setting or "0" counts as not allowed; any other value as allowed.
     */
    @Suppress("DEPRECATION")
    fun isMockedLocationAllowed(context: Context): Boolean =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION).let { it != null && it != "0" }

    /**
     * Whether a hooking framework is loaded into this process.
     */
    fun isMockedHooked(): Boolean = runCatching { Class.forName("de.robv.android.xposed.XposedBridge") }.isSuccess
}

object BootCountReader {
    /**
     * -1 when the device does not report a boot count.
     */
    fun read(context: Context): Int = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, -1)
}

object BuildInfo {
    /**
     * Each named system property that is set, by name.
     */
    fun collectProps(names: Any?, target: JSONObject) {
        // SystemProperties is not public API, so it is reached by reflection; the static get takes
        // a null receiver.
        val getter = Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
        // names must be a JSONArray of strings, else the cast throws.
        val list = names as JSONArray
        for (index in 0 until list.length()) {
            // Properties whose value is empty are left out of target.
            val name = list.getString(index)
            (getter.invoke(null, name) as String).takeIf { it.isNotEmpty() }?.let { target.put(name, it) }
        }
    }
}

class PendingEvent(val event: BaseEvent, val skipped: Boolean = false)

enum class ResultCode { SUCCESS, FAILURE }

/**
 * Holds retry spacing settings and the next deadline in milliseconds, 0 before the first is set.
 */
class RetryTimer(val intervalSeconds: Int, val jitterSeconds: Int) {
    @Volatile
    var nextDeadlineMillis = 0L
}
