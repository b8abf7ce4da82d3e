package app.core

import kotlinx.coroutines.flow.MutableStateFlow

object CombinedStateFactory : () -> MutableStateFlow<Pair<OwnState, NSString>> {
    /**
     * Throws if either the foreground state or the app state has no value yet.
     */
    override fun invoke(): MutableStateFlow<Pair<OwnState, NSString>> =
        MutableStateFlow(
            Pair(
                ForegroundMonitors.foregroundState().value!!,
                ForegroundMonitors.appState().value!!
            )
        )
}
