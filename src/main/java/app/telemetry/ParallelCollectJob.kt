/*
 * Runs every registered service as its own flow, merged so they produce concurrently, then hands
 * each emission to the found handler.
 */
package app.telemetry

import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach

class ParallelCollectJob(private val owner: NsdServiceRegistrar) {
    suspend fun run() {
        val scanner = owner.registeredServices.values.map { flow { it.run(this) } }
        // The buffer lets producers run ahead of the handler.
        merge(*scanner.toTypedArray())
            .catch { ErrorContinuation()(this, it) }
            .buffer()
            .onEach(NsdServiceFoundHandler())
            .collect()
    }
}
