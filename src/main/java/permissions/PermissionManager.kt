/*
 * Reads two denial flags from the private "permissions" preferences file once, when create makes
 * an instance, and keeps them with the requesting activity, which may be null. The companion's
 * setters write the flags with apply, so an instance made earlier keeps the values it read.
 */
package permissions

import android.app.Activity
import android.content.Context

/**
 * The state of the two runtime-permission requests: whether each was denied, as stored, and the
 * activity that asked.
 */
class PermissionManager private constructor(context: Context, val activity: Activity?) {
    val firstDenied = prefs(context).getBoolean(FIRST_DENIED, false)
    val secondDenied = prefs(context).getBoolean(SECOND_DENIED, false)

    companion object {
        private const val FIRST_DENIED = "first_denied"
        private const val SECOND_DENIED = "second_denied"

        private fun prefs(context: Context) = context.getSharedPreferences("permissions", Context.MODE_PRIVATE)

        fun setFirstDenied(context: Context, denied: Boolean) = prefs(context).edit().putBoolean(FIRST_DENIED, denied).apply()

        fun setSecondDenied(context: Context, denied: Boolean) = prefs(context).edit().putBoolean(SECOND_DENIED, denied).apply()

        fun create(context: Context, activity: Activity?) = PermissionManager(context, activity)
    }
}
