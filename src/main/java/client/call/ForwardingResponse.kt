package client.call

import io.ktor.client.call.HttpClientCall as f_2
import io.ktor.utils.io.ByteReadChannel
import kotlin.coroutines.CoroutineContext
import io.ktor.http.HttpProtocolVersion as b0_2
import io.ktor.http.HttpStatusCode as c0_2
import io.ktor.http.Headers as o_2

class ForwardingResponse(
    call: f_2,
    private val origin: io.ktor.client.statement.HttpResponse,
    private val content: (io.ktor.client.statement.HttpResponse) -> ByteReadChannel,
    override val headers: o_2
) : io.ktor.client.statement.HttpResponse() {

    override val coroutineContext: CoroutineContext = origin.coroutineContext

    override val call: f_2 = call

    /**
     * Calls content on every access, so each read may yield a new channel built from origin.
     */
    @io.ktor.utils.io.InternalAPI
    override val rawContent: ByteReadChannel get() = content(origin)

    override val requestTime: io.ktor.util.date.GMTDate = origin.requestTime

    override val responseTime: io.ktor.util.date.GMTDate = origin.responseTime

    override val status: c0_2 = origin.status

    override val version: b0_2 = origin.version
}
