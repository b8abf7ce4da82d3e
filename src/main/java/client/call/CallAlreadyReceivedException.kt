package client.call

import io.ktor.client.call.HttpClientCall

/**
 * Thrown when the response of a call has already been received.
 */
class CallAlreadyReceivedException(
    call: HttpClientCall
) : IllegalStateException() {

    /**
     * Embeds the call's string form to show which call was already received.
     */
    override val message: String = "Response already received: $call"
}
