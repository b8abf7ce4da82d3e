/*
 * Reads device and installation identifiers, and returns null when a lookup fails. It also builds
 * a combined device ID by running a generator synchronously on the context of a scope the caller
 * provides. If that fails, it falls back to a hashed failure marker so the caller always gets a
 * string.
 */
package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import java.util.UUID

object DeviceIdentifiers {
    /**
     * The GUID is created on the first call and stored in private preferences, so later calls
     * return the same value. apply() writes the preference asynchronously.
     */
    fun getInstallationGuid(context: Context): String? = runCatching {
        val prefs = context.getSharedPreferences("forter_sdk_prefs", Context.MODE_PRIVATE)
        prefs.getString("installation_guid", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("installation_guid", it).apply()
        }
    }.getOrNull()

    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String? = runCatching {
        Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }.getOrNull()

    @SuppressLint("HardwareIds")
    fun getImei(context: Context): String? = runCatching {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // API 26 and later read the imei property, while older releases use deviceId. If the
        // telephony call throws, for example because a permission is missing, runCatching turns
        // that into null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            @Suppress("MissingPermission")
            telephonyManager?.imei
        } else {
            @Suppress("DEPRECATION")
            telephonyManager?.deviceId
        }
    }.getOrNull()

    @JvmStatic
    fun getDeviceIdBlocking(context: Context, coroutineScope: CoroutineScope): String {
        return runCatching {
            // runBlocking blocks the calling thread until generate finishes, using the given
            // scope's dispatcher and job.
            runBlocking(coroutineScope.coroutineContext) {
                MobileUidGenerator(context, this@DeviceIdentifiers).generate()
            }
        }.getOrElse {
            Logger.d(
                "MobileUIDGenerator",
                "runBlocking failed or interrupted",
                it,
                canPrintLogs = true
            )
            "9${AppInfo.instance.hash("failure")}"
        }
    }
}
