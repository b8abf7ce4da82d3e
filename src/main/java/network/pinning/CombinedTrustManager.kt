/*
 * Used from API 24, where the TLS stack calls the socket and engine overloads. Each server check
 * picks one delegate by host and hands it the whole chain. Client checks always go to the system
 * manager.
 */
package network.pinning

import java.net.Socket
import java.security.cert.X509Certificate
import javax.net.ssl.SSLEngine
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509ExtendedTrustManager
import javax.net.ssl.X509TrustManager

/**
 * API 24+: a server of a pinned host must chain to the bundled CAs, any other to the system's.
 * The host comes from the connection, or from [CertificatePinning.hostHolder] when it has none.
 */
internal class CombinedTrustManager(
    private val pinned: X509TrustManager,
    private val system: X509TrustManager,
) : X509ExtendedTrustManager() {

    /**
     * The connection's host takes precedence; the thread-local host is used only when that is
     * null. A null or blank result goes to the system manager, because isHostPinned rejects it.
     */
    private fun forHost(host: String?): X509TrustManager =
        if (CertificatePinning.isHostPinned(host ?: CertificatePinning.hostHolder.get())) pinned else system

    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) =
        forHost(null).checkServerTrusted(chain, authType)

    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String, socket: Socket?) =
        forHost((socket as? SSLSocket)?.handshakeSession?.peerHost).checkServerTrusted(chain, authType)

    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String, engine: SSLEngine?) =
        forHost(engine?.peerHost).checkServerTrusted(chain, authType)

    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) =
        system.checkClientTrusted(chain, authType)

    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String, socket: Socket?) =
        system.checkClientTrusted(chain, authType)

    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String, engine: SSLEngine?) =
        system.checkClientTrusted(chain, authType)

    override fun getAcceptedIssuers(): Array<X509Certificate> = pinned.acceptedIssuers + system.acceptedIssuers
}
