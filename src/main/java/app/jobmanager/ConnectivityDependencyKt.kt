package app.jobmanager

import app.jobmanager.Job.Builder
import app.jobmanager.Job.DependencyRequirement

fun <T> Builder<T>.withTimeout(
    timeout: Long?
): Builder<T> {
    // Always stores the "timeout" key, even as null, because getTimeout throws when it is absent.
    this.addDependency(
        DependencyRequirement(
            ConnectivityDependency.CONNECTIVITY_DEPENDENCY,
            mapOf("timeout" to timeout)
        )
    )
    return this
}

/**
 * Adds no connectivity requirement, so the job runs without waiting for a network.
 */
@Suppress("UNUSED_PARAMETER")
fun <T> Builder<T>.networkNotRequired(timeout: Long?): Builder<T> = this
