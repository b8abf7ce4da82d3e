package client.call

import io.ktor.client.call.HttpClientCall as f_2
import kotlin.coroutines.CoroutineContext
import io.ktor.http.Url as f1_2
import io.ktor.http.Headers as o_2
import io.ktor.http.HttpMethod as z_2

/**
 * Forwards every request property to origin except the owning call, which becomes the wrapping
 * call.
 */
class DelegatingRequestData(
    call: f_2,
    private val origin: io.ktor.client.request.HttpRequest
) : io.ktor.client.request.HttpRequest {

    override val call: f_2 = call

    override val attributes: io.ktor.util.Attributes = origin.attributes

    override val content: io.ktor.http.content.OutgoingContent = origin.content

    override val coroutineContext: CoroutineContext
        get() = origin.coroutineContext

    override val headers: o_2
        get() = origin.headers

    override val method: z_2
        get() = origin.method

    override val url: f1_2
        get() = origin.url
}
