package network.pinning

import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/**
 * Below API 24: the host is the one [LegacySslSocketFactory] recorded in
 * [CertificatePinning.hostHolder] for this thread; pinned hosts must chain to the bundled CAs.
 */
internal class LegacyCombinedTrustManager(
    private val pinned: X509TrustManager,
    private val system: X509TrustManager,
) : X509TrustManager {

    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        val manager = if (CertificatePinning.isHostPinned(CertificatePinning.hostHolder.get())) pinned else system
        manager.checkServerTrusted(chain, authType)
    }

    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) =
        system.checkClientTrusted(chain, authType)

    override fun getAcceptedIssuers(): Array<X509Certificate> = pinned.acceptedIssuers + system.acceptedIssuers
}
