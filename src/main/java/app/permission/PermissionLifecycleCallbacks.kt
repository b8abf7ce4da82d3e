/*
 * Registers two permission-request launchers on a ComponentActivity and routes each result through
 * PermissionManager to PermissionDispatcher. A denial is stored as a flag before the dispatch, and
 * a grant stores nothing. When the activity resumes with pendingCheck set, the same dispatch runs
 * once and the flag is cleared.
 */
package app.permission

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import permissions.PermissionManager

class PermissionLifecycleCallbacks(
    private val context: Context,
    private val activity: Activity?
) : Application.ActivityLifecycleCallbacks {

    private var pendingCheck = false

    /**
     * Left unset when activity is not a ComponentActivity, so reading either launcher then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var firstPermissionLauncher:
            ActivityResultLauncher<String>

    private lateinit var secondPermissionLauncher:
            ActivityResultLauncher<String>

    init {
        // Result launchers can only be registered on a ComponentActivity.
        if (activity is ComponentActivity) {
            firstPermissionLauncher = activity.registerForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { granted ->
                onFirstPermissionResult(granted)
            }

            secondPermissionLauncher = activity.registerForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { granted ->
                onSecondPermissionResult(granted)
            }
        }
    }

    /**
     * A denial only ever sets the flag to true here, so a later grant does not clear it. Dispatch
     * runs for both outcomes.
     */
    private fun onFirstPermissionResult(granted: Boolean) {
        if (!granted) {
            PermissionManager.setFirstDenied(context, true)
        }

        PermissionDispatcher.dispatch(
            PermissionManager.create(context, activity)
        )
    }

    private fun onSecondPermissionResult(granted: Boolean) {
        if (!granted) {
            PermissionManager.setSecondDenied(context, true)
        }

        PermissionDispatcher.dispatch(
            PermissionManager.create(context, activity)
        )
    }

    /**
     * The parameter shadows the constructor's activity, so the manager is built for whichever
     * activity resumed.
     */
    override fun onActivityResumed(activity: Activity) {
        if (pendingCheck) {
            PermissionDispatcher.dispatch(
                PermissionManager.create(context, activity)
            )
        }

        // Placed outside the if so that every resume leaves the flag false, and a pending check
        // dispatches at most once.
        pendingCheck = false
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
