/*
 * Presents an existing request under a different HttpClientCall. Only call is replaced; every
 * other property comes from the origin request.
 */
package client.call

import io.ktor.client.call.HttpClientCall
import kotlin.coroutines.CoroutineContext
import io.ktor.http.Url
import io.ktor.http.Headers
import io.ktor.http.HttpMethod

class DelegatingRequestData(
    call: HttpClientCall,
    private val origin: io.ktor.client.request.HttpRequest
) : io.ktor.client.request.HttpRequest {

    override val call: HttpClientCall = call

    /**
     * attributes and content are captured once at construction, while the getters below read
     * origin on each access.
     */
    override val attributes: io.ktor.util.Attributes = origin.attributes

    override val content: io.ktor.http.content.OutgoingContent = origin.content

    override val coroutineContext: CoroutineContext
        get() = origin.coroutineContext

    override val headers: Headers
        get() = origin.headers

    override val method: HttpMethod
        get() = origin.method

    override val url: Url
        get() = origin.url
}
