/*
 * Wraps this call in a ResponseWrapperCall, keeping its own response headers unless others are
 * given.
 */
package client.call

import io.ktor.client.call.HttpClientCall
import io.ktor.utils.io.ByteReadChannel
import io.ktor.http.Headers

fun HttpClientCall.wrap(
    headers: Headers = response.headers,
    content: (io.ktor.client.statement.HttpResponse) -> ByteReadChannel
): HttpClientCall = ResponseWrapperCall(client, this, content, headers)
