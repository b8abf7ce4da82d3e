package attestation

import android.os.Build
import app.core.AppInfo

/**
 * Who asks for a certificate: the site (the merchant account) and the device's mobile UID, with the
 * app and device details the attestation request carries.
 */
class AuthParams(val mobileUid: String, val siteId: String) {
    fun accountId(): String = siteId
    fun packageName(): String = AppInfo.nativeAppId()
    fun deviceModel(): String = Build.MODEL
    fun deviceUid(): String = mobileUid
    fun platform(): String = "android"
    fun osVersion(): String = Build.VERSION.RELEASE
    fun sdkVersion(): Int = Build.VERSION.SDK_INT
}

/**
 * The device's API level.
 */
fun sdkVersion(): Int = Build.VERSION.SDK_INT
