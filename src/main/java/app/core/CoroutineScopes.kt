/*
 * Supplies coroutine scopes for background work: one shared scope on the default dispatcher, and
 * new scopes that each run on their own single-thread executor. All of them use a supervisor job
 * and a logging exception handler.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob() + LoggingExceptionHandler())

fun getScope(): CoroutineScope {
    return scope
}

/**
 * Each call starts a new thread named from debugLabel. Passing an existing supervisorJob ties the
 * new scope's cancellation to that job.
 */
fun createScope(debugLabel: String, supervisorJob: Job = SupervisorJob()): CoroutineScope {
    val executor = Executors.newSingleThreadExecutor(NamedThreadFactory(debugLabel))
    val exceptionHandler = LoggingExceptionHandler()
    return CoroutineScope(executor.asCoroutineDispatcher() + supervisorJob + exceptionHandler)
}
