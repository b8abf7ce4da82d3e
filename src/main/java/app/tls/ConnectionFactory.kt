/*
 * Opens HTTPS connections from a URL string, setting a JSON Content-Type by default and installing
 * the socket factory from SocketFactoryProvider when it supplies one. Both open and openPost call
 * createConnection first and then applyHeaders, so caller headers are applied after the default
 * Content-Type and can replace it. openPost also switches the method to POST and enables output. A
 * URL with any scheme other than HTTPS fails with IOException.
 */
package app.tls

import app.core.Logger
import app.core.SocketFactoryProvider
import java.io.IOException
import java.net.URL
import javax.net.ssl.HttpsURLConnection

open class ConnectionFactory {

    // Socket factory applied to every HTTPS connection when available
    private val sslSocketFactoryLazy = lazy { SocketFactoryProvider.factory }
    /**
     * The lazy reads SocketFactoryProvider.factory on the first connection and keeps that result,
     * even a null one; null leaves the connection's own default factory in place.
     */
    private val sslSocketFactory get() = sslSocketFactoryLazy.value

    @Throws(IOException::class)
    fun open(url: String, headers: Map<String, String>?): HttpsURLConnection {
        val connection = createConnection(url)
        applyHeaders(connection, headers)
        return connection
    }
    @Throws(IOException::class)
    open fun openPost(url: String, headers: Map<String, String>?): HttpsURLConnection {
        val connection = createConnection(url)
        applyHeaders(connection, headers)
        connection.requestMethod = "POST"
        connection.doOutput = true
        return connection
    }
    /**
     * Any failure is logged and swallowed, so a connection is still returned; headers set before
     * the failing entry stay applied, and later ones are skipped.
     */
    private fun applyHeaders(connection: HttpsURLConnection, headers: Map<String, String>?) {
        try {
            headers?.forEach { (k,v) -> connection.setRequestProperty(k,v) }
        } catch (e: Throwable) {
            Logger.error(TAG, "Failed setting request property", e)
        }
    }

    @Throws(IOException::class)
    open fun createConnection(url: String): HttpsURLConnection {
        // The safe cast turns a non-HTTPS connection into IOException rather than
        // ClassCastException; a malformed URL still throws from the URL constructor.
        val connection = URL(url).openConnection() as? HttpsURLConnection ?: throw IOException("The server URL must use HTTPS protocol")
        sslSocketFactory?.let { connection.sslSocketFactory = it }
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        connection.doInput = true
        return connection
    }

    companion object {
        private const val TAG = "ConnectionFactory"
    }
}
