package app.tls

import app.core.NamedThreadFactory
import app.request.ApiRequest
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

/**
 * Timeouts and the attestation server's address; tests point the address at a local server.
 */
class NetworkConfiguration(
    val attestationServer: String = "https://cdn14.forter.com",
    val connectTimeoutMillis: Int = 10_000,
    val readTimeoutMillis: Int = 10_000
)

/**
 * The SSL context HTTPS connections use; a null context keeps the platform default.
 */
class SslConfiguration(private val sslContext: () -> SSLContext?) {
    fun socketFactory() = sslContext()?.socketFactory
}

/**
 * statusCode is -1 when no response came; error is set for that and for any non-2xx status.
 */
class NetworkResponse(val statusCode: Int, val body: String?, val error: Throwable?)

fun interface ResponseListener {
    fun onResponse(request: ApiRequest, result: NetworkResponse)
}

object HeaderUtils {
    /**
     * Headers without a value are left out.
     */
    fun toHeaders(headers: Map<String, String?>): Map<String, String> =
        headers.entries.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
}

/**
 * Sends each request on a background thread over HttpURLConnection and answers its callback.
 */
class NetworkHelper(val configuration: NetworkConfiguration, private val sslConfiguration: SslConfiguration) {
    private val executor = Executors.newCachedThreadPool(NamedThreadFactory("FTRNetworkHelper"))

    fun send(request: ApiRequest) {
        executor.execute { request.callback.onResponse(request, execute(request)) }
    }

    private fun execute(request: ApiRequest): NetworkResponse {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(request.url).openConnection() as HttpURLConnection
            connection.connectTimeout = configuration.connectTimeoutMillis
            connection.readTimeout = configuration.readTimeoutMillis
            if (connection is HttpsURLConnection) {
                sslConfiguration.socketFactory()?.let { connection.sslSocketFactory = it }
            }
            connection.requestMethod = request.method
            request.headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            request.body()?.let { body ->
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.doOutput = true
                connection.outputStream.use { it.write(body) }
            }
            val status = connection.responseCode
            val stream = if (status < HttpURLConnection.HTTP_BAD_REQUEST) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() }
            NetworkResponse(status, text, if (status in 200..299) null else IOException("HTTP $status from ${request.url}"))
        } catch (e: IOException) {
            NetworkResponse(-1, null, e)
        } finally {
            connection?.disconnect()
        }
    }
}
