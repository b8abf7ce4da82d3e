/*
 * Checks each manager-registered dependency this job has a requirement for, then runs the
 * executable, retrying each check and the run with growing delays; an error still left after
 * retries is logged and returned as a failed Result instead of being thrown.
 */
package app.jobmanager

import app.core.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class FTRJob<T>(private val config: Map<String, Any>) {
    /**
     * Each of these properties is looked up in config by its own name on every read, so a missing
     * key throws NoSuchElementException.
     */
    val tag: String by config
    val debugTag: String by config
    val executable: Executable<T> by config
    val retryCount: Int by config
    val dependenciesRequirements: Map<String, Job.DependencyRequirement> by config

    private val scope: CoroutineScope
        get() = JobManager.sharedInstance.scope

    // Retries the block with an exponentially growing backoff (in seconds) until retryCount is reached
    private tailrec suspend fun <T> doWithRetry(
        retry: Int = 0,
        backoffDelay: Long = 2,
        block: suspend () -> T
    ): T {
        try {
            return block()
        } catch (e: Throwable) {
            // With retryCount 2 the block runs up to three times, waiting 2 s and then 4 s, and
            // the third error is rethrown.
            if (retry < retryCount) {
                delay(1000L * backoffDelay)
                return doWithRetry(retry + 1, backoffDelay * 2, block)
            } else {
                throw e
            }
        }
    }

    suspend fun async(): Result<T> = withContext(scope.coroutineContext) {
        return@withContext try {
            // check dependencies
            for ((_, dependency) in JobManager.sharedInstance.getDependencies()) {
                // Dependencies with no entry in dependenciesRequirements are skipped; an
                // unsatisfied one ends the job before executable runs.
                dependenciesRequirements[dependency.identifier]?.let { requirement ->
                    doWithRetry {
                        val satisfied = dependency.isSatisfied(requirement.options)
                        if (!satisfied) {
                            throw DependencyNotSatisfiedException(dependency.identifier)
                        }
                    }
                }
            }

            val result = doWithRetry {
                executable()
            }
            Result.success(result)
        } catch (e: Throwable) {
            Logger.log(
                tag = "FTRJobManager",
                message = "task $debugTag error occurred: $e",
                error = e,
                report = true
            )
            Result.failure(e)
        }
    }
}
