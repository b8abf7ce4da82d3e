/*
 * Wraps the platform factory below API 24. Each socket creation first records the host for the
 * calling thread and otherwise delegates unchanged. LegacyCombinedTrustManager reads that host
 * from the ThreadLocal, so it only applies when the handshake runs on the same thread.
 */
package network.pinning

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocketFactory

/**
 * Below API 24: records the host of each socket in [CertificatePinning.hostHolder] for the
 * calling thread, where [LegacyCombinedTrustManager] reads it during the handshake.
 */
internal class LegacySslSocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

    private fun <T> withHost(host: String?, create: () -> T): T {
        // The host stays set on this thread until the next socket made here overwrites it.
        CertificatePinning.hostHolder.set(host)
        return create()
    }

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket =
        withHost(host) { delegate.createSocket(s, host, port, autoClose) }

    override fun createSocket(host: String?, port: Int): Socket =
        withHost(host) { delegate.createSocket(host, port) }

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket =
        withHost(host) { delegate.createSocket(host, port, localHost, localPort) }

    /**
     * hostName may do a reverse lookup for an address created without a name; that resolved name
     * is what pinning matches.
     */
    override fun createSocket(host: InetAddress?, port: Int): Socket =
        withHost(host?.hostName) { delegate.createSocket(host, port) }

    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket =
        withHost(address?.hostName) { delegate.createSocket(address, port, localAddress, localPort) }
}
