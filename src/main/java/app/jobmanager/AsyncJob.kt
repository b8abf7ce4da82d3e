package app.jobmanager

/**
 * Runs through FTRJob whether or not the manager is started; failures come back as
 * Result.failure.
 */
suspend fun <T> asyncJob(options: Job<T>): Result<T> {
    return JobManager.sharedInstance.async<T>(options)
}
