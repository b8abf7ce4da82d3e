/*
 * Describes a certificate source: three status checks, a challenge state holder, and two ways to
 * get a certificate, either through callbacks or through a suspend call that returns a Result.
 */
package attestation

import app.core.StateHolder
import java.security.cert.X509Certificate

interface CertificateProvider {
    fun isAvailable(): Boolean
    fun isSupported(): Boolean
    fun isEnabled(): Boolean

    fun challengeFlow(): StateHolder<String?>
    fun requestCertificate(
        params: AuthParams,
        onSuccess: (X509Certificate) -> Unit,
        onFailure: (Throwable) -> Unit,
        onComplete: () -> Unit
    )

    suspend fun fetchCertificate(params: AuthParams): Result<X509Certificate>
}
