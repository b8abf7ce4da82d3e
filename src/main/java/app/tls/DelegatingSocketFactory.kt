/*
 * Wraps another SSLSocketFactory so that every socket it creates passes through the subclass's
 * wrapSocket before being returned. Each createSocket overload forwards its arguments unchanged to
 * the delegate, casts the result to SSLSocket and hands it to wrapSocket. The cipher-suite queries
 * skip wrapping and return the delegate's answers directly.
 */
package app.tls

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

abstract class DelegatingSocketFactory(delegate: SSLSocketFactory) : SSLSocketFactory() {
    /**
     * The constructor argument has already been evaluated, so this lazy only holds that reference,
     * and every call uses the same delegate.
     */
    private val delegate = lazy { delegate }

    @Throws(IOException::class)
    override fun createSocket(): SSLSocket {
        // If the delegate returns a socket that is not an SSLSocket, the cast throws
        // ClassCastException before wrapSocket runs.
        return wrapSocket(delegate.value.createSocket() as SSLSocket)
    }
    @Throws(IOException::class)
    override fun createSocket(socket: Socket, host: String, port: Int, autoClose: Boolean): SSLSocket {
        return wrapSocket(delegate.value.createSocket(socket, host, port, autoClose) as SSLSocket)
    }
    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): SSLSocket {
        return wrapSocket(delegate.value.createSocket(host, port) as SSLSocket)
    }
    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): SSLSocket {
        return wrapSocket(delegate.value.createSocket(host, port, localAddress, localPort) as SSLSocket)
    }
    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int): SSLSocket {
        return wrapSocket(delegate.value.createSocket(host, port) as SSLSocket)
    }
    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int, localAddress: InetAddress, localPort: Int): SSLSocket {
        return wrapSocket(delegate.value.createSocket(host, port, localAddress, localPort) as SSLSocket)
    }
    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.value.defaultCipherSuites
    }
    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.value.supportedCipherSuites
    }
    /**
     * Subclasses receive sockets from all six createSocket overloads, and may configure and return
     * the same instance or return another SSLSocket.
     */
    abstract fun wrapSocket(socket: SSLSocket): SSLSocket

    companion object
}
