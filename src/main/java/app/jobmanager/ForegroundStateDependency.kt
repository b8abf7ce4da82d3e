/*
 * Gates a job on the app being in the background. The options are ignored. It suspends until the
 * monitored foreground state reads ON_BACKGROUND, then reports the dependency as satisfied.
 */
package app.jobmanager

import app.core.ForegroundInfo
import app.core.ForegroundMonitors
import app.core.ForegroundState
import app.core.StateProvider
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class ForegroundStateDependency(
    private val monitor: StateProvider<Pair<ForegroundState, ForegroundInfo>> = ForegroundMonitors
) : Dependency {
    override val identifier = FOREGROUND_STATE_DEPENDENCY

    override suspend fun isSatisfied(options: Map<String, Any?>): Boolean {
        // Only the state half of each pair is compared, and repeats are dropped. first suspends
        // until a match arrives, so this never returns false. If the flow completes before a
        // match, first throws NoSuchElementException.
        monitor
            .asFlow()
            .map { it.first }
            .distinctUntilChanged()
            .first { it == ForegroundState.ON_BACKGROUND }
        return true
    }

    companion object {
        const val FOREGROUND_STATE_DEPENDENCY: String = "foreground_state_dependency"
    }

}
