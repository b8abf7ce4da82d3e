package app.core

import javax.net.ssl.SSLSocketFactory

/**
 * The socket factory the SDK's HTTPS connections use; null keeps the platform default.
 */
object SocketFactoryProvider {
    @Volatile
    var factory: SSLSocketFactory? = null
}
