package app.telemetry

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import testsupport.HttpsRoutes
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The SDK's server on 127.0.0.1: it answers GET /config with the remote configuration and records
 * every request. The SDK only talks https to hosts under acme.example, so tests route those hosts
 * to this server over plain http; no other https host is reachable from tests.
 */
object LocalSdkServer {
    class Request(val method: String, val path: String, val query: String?, val body: String)

    val requests = LinkedBlockingQueue<Request>()
    var remoteConfig = JSONObject()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val request = Request(exchange.requestMethod, exchange.requestURI.path, exchange.requestURI.query,
                exchange.requestBody.bufferedReader().readText())
            requests.add(request)
            val answer = (if (request.path == "/config") remoteConfig.toString() else "{}").toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        start()
    }
    val address = "http://127.0.0.1:${server.address.port}"

    init {
        HttpsRoutes.route("acme.example", address)
    }

    /** The next request on the path, waiting up to five seconds. */
    fun next(path: String): Request {
        val deadline = System.currentTimeMillis() + 5_000
        while (true) {
            val request = requests.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                ?: throw AssertionError("no request to $path")
            if (request.path == path) return request
        }
    }
}
