/*
 * Job dependency that suspends until the SDK state listener's flow first reports the active state,
 * then reports itself satisfied.
 */
package app.telemetry

import app.core.SdkStateListener
import app.jobmanager.Dependency
import kotlinx.coroutines.flow.first

/**
 * Dependency that is satisfied once the SDK state flow reports an active state.
 */
class SdkStateDependency(private val sdkStateListener: SdkStateListener) : Dependency {

    override val identifier: String = "sdk_state_dependency"

    override suspend fun isSatisfied(dependencyContext: Map<String, Any?>): Boolean {
        // Suspends until the SDK state flow yields a matching state
        sdkStateListener.sdkState().stateFlow().first { 
            it == app.core.SdkState.ACTIVE
        }
        // It never returns false; without an active state it stays suspended.
        return true
    }
}
