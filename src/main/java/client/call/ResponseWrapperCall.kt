package client.call

import io.ktor.client.call.HttpClientCall as f_2
import io.ktor.utils.io.ByteReadChannel
import io.ktor.http.Headers as o_2

class ResponseWrapperCall(
    client: io.ktor.client.HttpClient,
    originCall: f_2,
    responseContent: (io.ktor.client.statement.HttpResponse) -> ByteReadChannel,
    responseHeaders: o_2
) : f_2(client) {

    /**
     * Both wrappers get this call, not originCall, so they report the wrapper as their call.
     */
    init {
        @Suppress("LeakingThis")
        request = DelegatingRequestData(this, originCall.request)

        @Suppress("LeakingThis")
        response = ForwardingResponse(this, originCall.response, responseContent, responseHeaders)
    }
}
