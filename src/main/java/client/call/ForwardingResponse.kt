/*
 * Presents an existing response under a different call, with headers supplied by the caller and a
 * body produced by a function of the origin response. Status, version, timings and context are
 * copied from the origin.
 */
package client.call

import io.ktor.client.call.HttpClientCall
import io.ktor.utils.io.ByteReadChannel
import kotlin.coroutines.CoroutineContext
import io.ktor.http.HttpProtocolVersion
import io.ktor.http.HttpStatusCode
import io.ktor.http.Headers

class ForwardingResponse(
    call: HttpClientCall,
    private val origin: io.ktor.client.statement.HttpResponse,
    private val content: (io.ktor.client.statement.HttpResponse) -> ByteReadChannel,
    override val headers: Headers
) : io.ktor.client.statement.HttpResponse() {

    override val coroutineContext: CoroutineContext = origin.coroutineContext

    override val call: HttpClientCall = call

    @io.ktor.utils.io.InternalAPI
    override val rawContent: ByteReadChannel get() = content(origin)

    override val requestTime: io.ktor.util.date.GMTDate = origin.requestTime

    override val responseTime: io.ktor.util.date.GMTDate = origin.responseTime

    override val status: HttpStatusCode = origin.status

    override val version: HttpProtocolVersion = origin.version
}
