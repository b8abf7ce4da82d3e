/*
 * A call on the same client whose request and response wrap the origin call's, each pointing back
 * at this call.
 */
package client.call

import io.ktor.client.call.HttpClientCall
import io.ktor.utils.io.ByteReadChannel
import io.ktor.http.Headers

class ResponseWrapperCall(
    client: io.ktor.client.HttpClient,
    originCall: HttpClientCall,
    responseContent: (io.ktor.client.statement.HttpResponse) -> ByteReadChannel,
    responseHeaders: Headers
) : HttpClientCall(client) {

    /**
     * this is passed to both wrappers before construction finishes, hence the suppressed warnings.
     */
    init {
        @Suppress("LeakingThis")
        request = DelegatingRequestData(this, originCall.request)

        @Suppress("LeakingThis")
        response = ForwardingResponse(this, originCall.response, responseContent, responseHeaders)
    }
}
