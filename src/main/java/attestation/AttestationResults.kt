package attestation

import app.tls.MtlsConfigurator
import app.tls.NetworkResponse
import org.json.JSONObject
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext

/**
 * The stored key's certificate chain, each certificate PEM-encoded, leaf first.
 */
class CertificateChain(val certificates: List<String>)

private fun NetworkResponse.json(): JSONObject {
    error?.let { throw it }
    return JSONObject(body.orEmpty())
}

/**
 * A challenge or token answer of the attestation server; a failed request throws its error.
 */
class FetchResult(response: NetworkResponse) {
    private val json = response.json()
    val token: String = json.optString("token")
    val challenge: String = json.optString("challenge")
}

/**
 * The attestation server's answer to an attestation: the issued certificate and a token.
 */
class RequestResult(response: NetworkResponse) {
    private val json = response.json()
    val certificate: X509Certificate = CertificateFactory.getInstance("X.509")
        .generateCertificate(json.getString("certificate").byteInputStream()) as X509Certificate
    val token: String? = json.optString("token").ifEmpty { null }
}

sealed class AvailabilityError(message: String) : Throwable(message) {
    object Unavailable : AvailabilityError("Attestation is not available on this device")
}

object AttestationDisabledError : Throwable("Attestation is disabled")

object UnrecoverableAuthError : Throwable("Authentication cannot be recovered")

class AttestationChallengeException(message: String) : Exception(message)

/**
 * The client certificate's SSL context for the SDK's connections.
 */
class ClientCertificateSource(private val configurator: MtlsConfigurator) : () -> SSLContext? {
    override fun invoke(): SSLContext? = configurator.getSslContext()
}
