package app.telemetry

import app.core.createScope
import app.core.LoggingExceptionHandler
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal object ScopeHolder {

    /**
     * Job shared by all scopes, replaced by a fresh one once it is cancelled
     */
    @JvmField
    var sharedJob: CompletableJob = SupervisorJob()

    /**
     * A scope for UI thread operations
     */
    val mainScope: CoroutineScope

    /**
     * A scope for IO thread operations
     */
    val ioScope: CoroutineScope

    /**
     * A named scope bound to the shared job only
     */
    val singleScope: CoroutineScope

    init {
        val exceptionHandler = LoggingExceptionHandler()
        // Each scope takes activeJob(), so all share one SupervisorJob: one failing child spares
        // its siblings, but cancelling the job stops every scope.
        mainScope = CoroutineScope(Dispatchers.Main + activeJob() + exceptionHandler)
        ioScope = CoroutineScope(Dispatchers.IO + activeJob() + exceptionHandler)
        // a computation scope is built as well but is not kept
        CoroutineScope(Dispatchers.Default + activeJob() + exceptionHandler)
        singleScope = createScope("acme_sdk_single_scope", activeJob())
    }

    /**
     * A fresh job is made only when the current one was cancelled; otherwise the same instance is
     * returned.
     */
    private fun activeJob(): CompletableJob {
        if (sharedJob.isCancelled) sharedJob = SupervisorJob()
        return sharedJob
    }
}
