/*
 * Checks that wrapping a completed ktor call yields a new call whose response has the given
 * headers and a body built from the original response. Status and the request's URL and content
 * carry over unchanged. The mock engine answers every request with status 201, body "old" and
 * header X-Old. The wrapped call links back to itself from both its response and its request.
 */
package client.call

import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import io.ktor.utils.io.ByteReadChannel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class ResponseWrapperCallTest {
    @Test
    fun replacedResponseCarriesNewHeadersAndContentAndKeepsTheRequest() = runBlocking {
        val client = HttpClient(MockEngine { respond("old", HttpStatusCode.Created, headersOf("X-Old", "1")) })
        val call = client.get("http://localhost/page?q=1").call

        // The content lambda receives the original response, so the new body can read its status:
        // 201 gives "new after 201".
        val wrapped = call.wrap(headersOf("X-New", "2")) { ByteReadChannel("new after " + it.status.value) }

        assertEquals("2", wrapped.response.headers["X-New"])
        assertNull(wrapped.response.headers["X-Old"])
        assertEquals("new after 201", wrapped.response.bodyAsText())
        assertEquals(HttpStatusCode.Created, wrapped.response.status)
        assertSame(wrapped, wrapped.response.call)
        assertSame(wrapped, wrapped.request.call)
        assertEquals(call.request.url, wrapped.request.url)
        assertSame(call.request.content, wrapped.request.content)
        // Without a headers argument, the original response's headers are kept.
        assertEquals("1", call.wrap { ByteReadChannel("") }.response.headers["X-Old"])
        client.close()
    }
}
