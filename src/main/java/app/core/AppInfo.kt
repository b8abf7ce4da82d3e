package app.core

import android.app.Application
import android.content.Context
import android.os.Build
import java.security.MessageDigest
import java.util.TimeZone
import java.util.UUID

object AppInfo {
    val instance: AppInfo
        get() = this

    /**
     * Lowercase hex SHA-256 of the value, so an identifier never leaves the device in plain form.
     */
    fun hash(value: String): String =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * The running app's id (its package, the name of its main process).
     */
    fun nativeAppId(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else ""

    fun isEmpty(value: String?): Boolean = value.isNullOrEmpty()

    fun isEmptyList(list: List<*>?): Boolean = list.isNullOrEmpty()

    fun isNullOrEmpty(value: Any?): Boolean = when (value) {
        null -> true
        is CharSequence -> value.isEmpty()
        is Collection<*> -> value.isEmpty()
        is Array<*> -> value.isEmpty()
        else -> false
    }

    fun appVersion(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    private val globalId = UUID.randomUUID().toString()

    /**
     * This run's id, the same for every call until the process ends.
     */
    fun getGlobalId(): String = globalId

    fun timeZoneName(): String = TimeZone.getDefault().id

    /**
     * The SDK's own version, the one its start logs.
     */
    fun sdkVersion(): String = "3.0.1"
}
