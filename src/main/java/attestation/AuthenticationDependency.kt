/*
 * Acts as a job dependency that, as a side effect, refreshes the attestation certificate. It does
 * this when the stored certificate is missing or rejected by isValid, or when session-token mode
 * is on and no challenge is held. isSatisfied returns true on every path, including caught
 * exceptions, so it never holds a job back. Fetch failures and invalid server certificates are
 * only reported through Logger.
 */
package attestation

import app.jobmanager.Dependency
import app.core.Logger

class AuthenticationDependency(
    private val authenticator: CertificateProvider,
    private val authParams: AuthParams,
    private val keyStore: AttestationKeyStore
) :
    Dependency {
    override val identifier = "authentication_dependency"

    override suspend fun isSatisfied(options: Map<String, Any?>): Boolean {
        try {
            if (!authenticator.isAvailable()) {
                return true
            }
            if (!authenticator.isEnabled()) {
                return true
            }
            if (authParams.siteId.isNotEmpty() && authParams.mobileUid.isNotEmpty()) {
                // A missing certificate counts as invalid and triggers a fetch.
                val isCertificateValid =
                    keyStore.getCertificate()?.isValid() ?: false
                // The challenge is only checked when isSupported is true. Otherwise an empty
                // challenge alone never triggers a fetch.
                val hasNoChallenge =
                    if (authenticator.isSupported()) {
                        authenticator
                            .challengeFlow()
                            .value
                            .isNullOrEmpty()
                    } else {
                        false
                    }

                if (!isCertificateValid || hasNoChallenge) {
                    val request = authenticator.fetchCertificate(authParams)

                    request.exceptionOrNull()?.let {
                        Logger.reportError("FTRMobileAuthenticator", "Authentication failure: ${it.message}", it, false)
                    }
                    request.getOrNull()?.let { certificate ->
                        if (!certificate.isValid()) {
                            // Server returned a certificate which is invalid
                            Logger.reportError("FTRMobileAuthenticator", "Authentication failure because server returned certificate which is invalid, certificate: ${certificate.toPem()}", null, true)
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            // Do nothing
        }
        return true
    }

    companion object
}
