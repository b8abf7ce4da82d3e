package client.call

import client.call.f_2
import io.ktor.utils.io.ByteReadChannel
import t9.o_2

class ResponseWrapperCall(
    client: g9.c,
    originCall: f_2,
    responseContent: (q9.c) -> ByteReadChannel,
    responseHeaders: o_2
) : f_2(client) {

    /**
     * Both wrappers get this call, not originCall, so they report the wrapper as their call.
     */
    init {
        @Suppress("LeakingThis")
        h(DelegatingRequestData(this, originCall.d()))

        @Suppress("LeakingThis")
        i(ForwardingResponse(this, originCall.e(), responseContent, responseHeaders))
    }
}
