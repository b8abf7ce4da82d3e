package com.ralrano.rn.payment.utils

import android.content.Context
import android.os.Build
import java.io.File
import java.util.Locale

/** The device facts sent with the payment risk info. */
class DeviceUtil {
    companion object {
        fun getMobileDeviceModel(): String = Build.MODEL ?: ""

        fun getMobileDeviceBrand(): String = Build.BRAND ?: ""

        fun getMobileOsLanguage(): String = Locale.getDefault().language

        fun getMobileOsVersion(): String = Build.VERSION.RELEASE ?: ""

        fun getUserAgent(context: Context): String = System.getProperty("http.agent") ?: ""

        /** "true" when an su binary is on the device or the build is signed with test keys. */
        fun isDeviceRooted(): String {
            val su = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk")
            return (Build.TAGS?.contains("test-keys") == true || su.any { File(it).exists() }).toString()
        }

        /** "true" on an emulator's build. */
        fun isEmulator(): String {
            return (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                    || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                    || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                    || Build.PRODUCT.startsWith("sdk")).toString()
        }
    }
}
