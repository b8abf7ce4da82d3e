/*
 * Reads device, display, storage, memory, keyboard and locale facts from Android system services
 * and Build fields; each function is independent and stateless, and several choose an API by the
 * running SDK level.
 */
package app.core

import android.app.ActivityManager
import android.app.UiModeManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.view.inputmethod.InputMethodManager

/**
 * Device and app facts the SDK's collectors read.
 */
object DeviceUtils {
    fun romBuildInfo(): String = Build.DISPLAY

    /**
     * Reads the OpenGL ES version the device configuration reports, as a version string.
     */
    fun glVersion(context: Context): String =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).deviceConfigurationInfo.glEsVersion

    /**
     * Null when the system hands back no UiModeManager; otherwise one of the Configuration
     * UI_MODE_TYPE values.
     */
    fun uiMode(context: Context): Int? =
        (context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)?.currentModeType

    /**
     * Before Android O there is no per-app install permission to query, so the result is false
     * there.
     */
    fun canInstallUnknownApps(context: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.packageManager.canRequestPackageInstalls()

    /**
     * Bytes of the file system holding path.
     */
    fun totalCapacity(path: String): Long = StatFs(path).totalBytes

    /**
     * Unlike totalCapacity, this counts only the bytes an app may still use on that file system.
     */
    fun availableCapacity(path: String): Long = StatFs(path).availableBytes

    /**
     * The path of the mounted external storage, or null without one.
     */
    fun externalStoragePath(context: Context): String? =
        context.getExternalFilesDir(null)?.takeIf { Environment.getExternalStorageState(it) == Environment.MEDIA_MOUNTED }?.path

    /**
     * The languages of the enabled keyboards, comma-separated, each once.
     */
    fun getEnabledKeyboardLanguages(context: Context): String {
        // The cast throws if the service is missing, so this function expects a normal app
        // context.
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Subtypes of every enabled keyboard are merged; with subtypes en-US, en-US and fr-FR the
        // result is "en-US,fr-FR", and an empty tag is dropped before joining.
        return manager.enabledInputMethodList
            .flatMap { method -> manager.getEnabledInputMethodSubtypeList(method, true) }
            .map { subtype -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) subtype.languageTag else subtype.locale }
            .filter { it.isNotEmpty() }
            .distinct()
            .joinToString(",")
    }

    /**
     * The MemoryInfo is filled in by getMemoryInfo before totalMem, the device RAM in bytes, is
     * read.
     */
    fun getTotalMemory(context: Context): Long = ActivityManager.MemoryInfo().also {
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
    }.totalMem

    /**
     * Whether the device declares system features beyond Android's own.
     */
    fun hasManufacturerFeatures(context: Context): Boolean =
        context.packageManager.systemAvailableFeatures?.any { feature -> feature.name?.startsWith("android.") == false } == true

    /**
     * From Android N the first entry of the locale list is taken; before that the single
     * deprecated locale field.
     */
    fun locale(context: Context): String = context.resources.configuration.let {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) it.locales[0] else @Suppress("DEPRECATION") it.locale
    }.toString()
}
