/*
 * Bridges a callback-style response listener to a suspended coroutine by resuming its continuation
 * with the response.
 */
package app.core

import app.request.ApiRequest
import app.tls.NetworkResponse
import app.tls.ResponseListener
import kotlinx.coroutines.CancellableContinuation

class ResultForwarder(private val continuation: CancellableContinuation<NetworkResponse>) : ResponseListener {

    override fun onResponse(request: ApiRequest, result: NetworkResponse) {
        // If the continuation is already cancelled, the empty handler lets the response be
        // dropped.
        continuation.resume(result) { _: Throwable -> }
    }
}
