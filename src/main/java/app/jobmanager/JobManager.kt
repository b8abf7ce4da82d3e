/*
 * Holds one process-wide manager that runs jobs and keeps a registry of dependencies keyed by
 * identifier. Job.Builder checks its requirements against that registry. Once started is true,
 * launch sends jobs through FTRJob via async. Before that, launch calls the executable directly.
 * Connectivity and foreground-state dependencies are registered when the instance is created.
 */
package app.jobmanager

import app.core.Callback
import app.core.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class JobManager {
    companion object {
        @JvmStatic
        val sharedInstance = JobManager()
    }

    /**
     * SupervisorJob keeps one failing job from cancelling the other jobs on this shared scope.
     */
    val scope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Both Job.Builder.build and launch read this, so it decides how jobs are built and how they
     * run.
     */
    var started: Boolean = false

    private val dependencies = mutableMapOf<String, Dependency>()

    init {
        register(ConnectivityDependency())
        register(ForegroundStateDependency())
    }

    fun <T> launch(options: Job<T>) {
        launch(options, null, null)
    }

    fun <T> launch(options: Job<T>, onError: Callback<Throwable>?) {
        launch(options, onError, null)
    }

    fun <T> launch(options: Job<T>, onError: Callback<Throwable>? = null, onSuccess: Callback<T>? = null) {
        // Once started, jobs go through FTRJob on the job's own scope if it has one, else the
        // shared scope.
        if (started) {
            (options.coroutineScope ?: scope).launch {
                this@JobManager.async<T>(options)
                .onFailure { onError?.onResult(it) }
                .onSuccess { onSuccess?.onResult(it) }
            }
        } else {
            // Before the manager is started, the executable runs directly on the shared scope
            scope.launch {
                try {
                    val value = options.executable.invoke()
                    // A null result skips onSuccess, so the callback never receives null.
                    if (value != null) onSuccess?.onResult(value)
                } catch (e: Throwable) {
                    // The failure is logged before it is passed to onError, and it is logged even
                    // when no onError is given.
                    Logger.d("FTRJobManager", "task ${options.debugTag} error occurred: $e", e, canPrintLogs = true)
                    onError?.onResult(e)
                }
            }
        }
    }

    internal suspend fun <T> async(options: JobParams): Result<T> {
        // Exceptions from building or running FTRJob become Result.failure.
        return runCatching {
            FTRJob<T>(options.toMap()).async()
        }.getOrElse { Result.failure(it) }
    }

    /**
     * Returns a copy, so callers that change it do not alter the registry; use register for that.
     */
    internal fun getDependencies(): MutableMap<String, Dependency> {
        return dependencies.toMutableMap()
    }

    /**
     * A dependency with an identifier already registered replaces the earlier one.
     */
    fun register(dependency: Dependency) {
        dependencies[dependency.identifier] = dependency
    }
}
