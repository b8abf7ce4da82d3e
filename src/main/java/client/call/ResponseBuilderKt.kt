package client.call

import io.ktor.client.call.HttpClientCall as f_2
import io.ktor.utils.io.ByteReadChannel
import io.ktor.http.Headers as o_2

/**
 * Keeps the original headers unless given; content builds the new body from the original response.
 */
fun f_2.wrap(
    headers: o_2 = response.headers,
    content: (io.ktor.client.statement.HttpResponse) -> ByteReadChannel
): f_2 = ResponseWrapperCall(client, this, content, headers)
