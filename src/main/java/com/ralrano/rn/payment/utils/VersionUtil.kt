package com.ralrano.rn.payment.utils

import android.content.Context
import util.VersionComparator

class VersionUtil {
    companion object {
        fun getVersionName(context: Context): String {
            return try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
            } catch (e: Exception) {
                ""
            }
        }

        /** Whether version is at least base, comparing dotted parts as numbers. */
        fun compareVersion(version: String, base: String): Boolean = VersionComparator.compare(version, base) >= 0
    }
}
