/*
 * Runs the network helper's JSON POST and query GET against a local HTTP server, and checks what
 * arrives and how a server error comes back. The /echo handler answers with a JSON record of the
 * request's method, decoded query, x-test header and body, so each assertion reads what the helper
 * actually sent. /fail answers 500 with no body. The server is bound when the test instance is
 * created, started in setup and stopped after each test.
 */
package app.tls

import app.core.fetchGet
import app.core.postJson
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class NetworkHelperTest {
    /**
     * Port 0 lets the system pick a free port, so parallel runs do not collide.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val helper = NetworkHelper(NetworkConfiguration(), SslConfiguration { null })
    /**
     * A getter, so the URL is rebuilt from the bound address on each use and always carries the
     * port actually chosen.
     */
    private val base get() = "http://127.0.0.1:${server.address.port}"

    @Before
    fun start() {
        server.createContext("/echo") { exchange ->
            val answer = JSONObject()
                .put("method", exchange.requestMethod)
                .put("query", exchange.requestURI.query)
                .put("header", exchange.requestHeaders.getFirst("x-test"))
                .put("body", exchange.requestBody.readBytes().decodeToString())
                .toString().toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.createContext("/fail") { exchange ->
            exchange.sendResponseHeaders(500, -1)
            exchange.close()
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun jsonPostAndQueryGetReachTheServer(): Unit = runBlocking {
        val post = helper.postJson("$base/echo", JSONObject().put("a", 1), mapOf("x-test" to "p"))
        assertNull(post.error)
        val posted = JSONObject(post.body!!)
        assertEquals("POST", posted.getString("method"))
        // The body arrives as the compact JSON text of the object passed in, with no added
        // whitespace.
        assertEquals("{\"a\":1}", posted.getString("body"))
        assertEquals("p", posted.getString("header"))

        val got = JSONObject(helper.fetchGet("$base/echo", mapOf("u" to "x y"), mapOf("x-test" to "g")).body!!)
        assertEquals("GET", got.getString("method"))
        // The echo reports the decoded query, so the space in "x y" shows as a space whatever
        // encoding the helper used on the wire.
        assertEquals("u=x y", got.getString("query"))
        assertEquals("g", got.getString("header"))
    }

    @Test
    fun serverErrorComesBackAsError(): Unit = runBlocking {
        val response = helper.postJson("$base/fail", JSONObject(), emptyMap())
        // For a 500 the helper keeps the status code and also fills error, instead of throwing.
        assertEquals(500, response.statusCode)
        assertNotNull(response.error)
    }
}
