/*
 * Tracks whether the app is in the foreground by counting started activities once the first
 * isForeground call registers the lifecycle callbacks. Each change goes through update, which sets
 * the state flow, the activity-info flow and the replaying event flow together. The counter and
 * the registration flag are guarded by the object's lock, shared by isForeground and the two
 * counting callbacks. Until that first registration every state stays null.
 */
package app.core

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

enum class ForegroundState { ON_FOREGROUND, ON_BACKGROUND }

/**
 * The activity whose start or stop last changed the app's foreground state.
 */
data class ForegroundInfo(val activityName: String?)

/**
 * The app's foreground state, followed from the activity lifecycle once isForeground registers it.
 */
object ForegroundMonitors : StateProvider<Pair<ForegroundState, ForegroundInfo>>, Application.ActivityLifecycleCallbacks {
    val instance: ForegroundMonitors
        get() = this

    /**
     * Null until the first isForeground call or the first activity start after registration.
     */
    private val foreground = MutableStateFlow<ForegroundState?>(null)
    private val app = MutableStateFlow<ForegroundInfo?>(null)
    /**
     * Replays the last change to new collectors; tryEmit may drop a change if the 16 extra slots
     * are full while a collector lags.
     */
    private val events = MutableSharedFlow<Pair<ForegroundState, ForegroundInfo>>(replay = 1, extraBufferCapacity = 16)
    /**
     * Counts started but not yet stopped activities; 0 means background.
     */
    private var startedActivities = 0
    private var registered = false

    fun foregroundState(): StateFlow<ForegroundState?> = foreground

    fun appState(): StateFlow<ForegroundInfo?> = app

    fun events(): MutableSharedFlow<Pair<ForegroundState, ForegroundInfo>> = events

    override fun asFlow(): MutableSharedFlow<Pair<ForegroundState, ForegroundInfo>> = events

    fun state(): ForegroundState? = foreground.value

    @Synchronized
    fun isForeground(context: Context): Boolean {
        // Registers only once per process; later calls just read the current state.
        if (!registered) {
            (context.applicationContext as Application).registerActivityLifecycleCallbacks(this)
            registered = true
            // Activities started before registration are not reported: ask the process state once.
            val process = ActivityManager.RunningAppProcessInfo()
            // getMyMemoryState fills in this process's importance, standing in for activities that
            // started before registration.
            ActivityManager.getMyMemoryState(process)
            val state = if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                ForegroundState.ON_FOREGROUND
            } else ForegroundState.ON_BACKGROUND
            // Skipped if a lifecycle callback already set a state during registration, so a real
            // start is not overwritten.
            if (foreground.value == null) update(state, null)
        }
        return state() == ForegroundState.ON_FOREGROUND
    }

    private fun update(state: ForegroundState, activity: Activity?) {
        // The name is null for the state seeded at registration, since no activity caused it.
        val info = ForegroundInfo(activity?.javaClass?.name)
        foreground.value = state
        app.value = info
        // The event goes out after both flows are set, so a collector reading them sees the same
        // change.
        events.tryEmit(Pair(state, info))
    }

    @Synchronized
    override fun onActivityStarted(activity: Activity) {
        // Only the 0 to 1 step reports foreground; a second activity starting adds to the count
        // silently.
        if (startedActivities++ == 0) update(ForegroundState.ON_FOREGROUND, activity)
    }

    @Synchronized
    override fun onActivityStopped(activity: Activity) {
        // The guard keeps the count from going negative when a stop arrives for an activity
        // started before registration.
        if (startedActivities > 0 && --startedActivities == 0) update(ForegroundState.ON_BACKGROUND, activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
