/*
 * Fetches a certificate through the authenticator and reports the outcome through callbacks.
 * onSuccess fires only for a certificate that passes isValid; onFailure fires for an invalid
 * certificate or a failed fetch.
 */
package attestation

import java.security.cert.X509Certificate
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.checkCertificate(
    authenticator: MobileAuthenticator,
    params: AuthParams,
    onSuccess: (X509Certificate) -> Unit,
    onFailure: (Throwable) -> Unit,
    onComplete: () -> Unit
) {
    val result = authenticator.fetchCertificate(params)

    result.onSuccess { certificate ->
        if (certificate.isValid()) {
            onSuccess(certificate)
        } else {
            onFailure(Throwable("Authentication failure because server returned certificate which is invalid, certificate: ${certificate.toPem()}"))
        }

        // onComplete runs last on every path, after whichever outcome callback fired.
        onComplete()
    }

    result.onFailure {
        onFailure(it)
        onComplete()
    }
}
