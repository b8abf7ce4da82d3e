/*
 * Gates a job on network connectivity. isSatisfied reads an optional timeout from the options map
 * and suspends on the detector, with or without that timeout. withTimeout always stores the
 * "timeout" key, even when its value is null.
 */
package app.jobmanager

import app.core.NetworkStateMonitor

class ConnectivityDependency(
    private val detector: NetworkStateMonitor = NetworkStateMonitor
) : Dependency {

    override val identifier: String
        get() = CONNECTIVITY_DEPENDENCY


    // Delegated read: throws NoSuchElementException when the "timeout" key is absent
    private fun getTimeout(options: Map<String, Any?>): Long?{
        val timeout: Long? by options
        return timeout
    }

    override suspend fun isSatisfied(options: Map<String, Any?>): Boolean {
        val timeout = getTimeout(options)
        // A stored null, such as withTimeout(null) produces, takes the wait without a timeout
        // below. Otherwise waitForAvailable gets the timeout, and its result is returned.
        if (timeout != null) {
            return detector.waitForAvailable(timeout)
        }
        return detector.waitUntilAvailable()
    }

    companion object{
        const val CONNECTIVITY_DEPENDENCY: String = "connectivity_dependency"
    }
}
