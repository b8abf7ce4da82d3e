/*
 * Builds a new state flow seeded with the current foreground state and app info pair. It throws a
 * NullPointerException if either value is null.
 */
package app.core

import kotlinx.coroutines.flow.MutableStateFlow

object CombinedStateFactory : () -> MutableStateFlow<Pair<ForegroundState, ForegroundInfo>> {
    override fun invoke(): MutableStateFlow<Pair<ForegroundState, ForegroundInfo>> =
        MutableStateFlow(
            Pair(
                ForegroundMonitors.foregroundState().value!!,
                ForegroundMonitors.appState().value!!
            )
        )
}
