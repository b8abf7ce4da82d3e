package app.jobmanager

import app.jobmanager.JobRequest.DependencyRequest
import app.jobmanager.JobRequest.RequestBuilder

fun <T> RequestBuilder<T>.withTimeout(
    timeout: Long?
): RequestBuilder<T> {
    // Always stores the "timeout" key, even as null, because getTimeout throws when it is absent.
    this.addDependency(
        DependencyRequest(
            ConnectivityDependency.CONNECTIVITY_DEPENDENCY,
            mapOf("timeout" to timeout)
        )
    )
    return this
}
