package client.call

import client.call.f_2
import io.ktor.utils.io.ByteReadChannel
import t9.o_2

/**
 * Keeps the original headers unless given; content builds the new body from the original response.
 */
fun f_2.wrap(
    headers: o_2 = e().headers,
    content: (q9.c) -> ByteReadChannel
): f_2 = ResponseWrapperCall(c(), this, content, headers)
