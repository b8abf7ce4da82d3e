package attestation

import app.core.Logger2
import hb.g3_2
import hb.i3_2
import java.security.cert.X509Certificate

/**
 * Performs authentication with retry attempts until success or max retries reached.
 *
 * @param request Authentication parameters
 * @return Result containing X509Certificate on success, or exception or Error on failure
 */
@Suppress("TooGenericExceptionCaught")
internal suspend fun MobileAuthenticator.authenticate(request: AuthParams): Result<X509Certificate?> {
    var attempts = 0
    var result: Result<X509Certificate?>? = null
    // With getMaxRetries() of 3, attempts 1 and 2 yield null on g3_2 and retry. Attempt 3 returns
    // its failure.
    while (attempts < getMaxRetries() && result == null) {
        attempts++
        // a timeout may occur during attestation creation or the attest call;
        // only timeouts are retried, all other errors end the authentication
        result = i3_2.e(getTimeoutMillis()) {
            try {
                // Checked again on every attempt, before any server call.
                if (!isAvailable()) throw AvailabilityError.Unavailable
                if (!isEnabled()) throw AttestationDisabledError

                val existingCertificate = keyStore.getCertificate()
                // A missing or out-of-validity certificate falls through to a fresh attestation.
                if (existingCertificate != null && existingCertificate.isValid()) {
                    if (isSupported()) {
                        val preparedToken = challengeFlow.value
                        // A non-empty prepared token means no server call is made.
                        if (!preparedToken.isNullOrEmpty()) {
                            return@e Result.success(existingCertificate)
                        }
                        // no prepared token: request one for the existing certificate
                        val tokenResult = runCatching {
                            serverClient.fetchAuthToken(request.accountId(), request.accessToken(), existingCertificate)
                        }
                        val tokenError = tokenResult.exceptionOrNull()
                        if (tokenError != null) {
                            // Only this error ends authentication. Other token errors are logged
                            // and the existing certificate is still returned.
                            if (tokenError == UnrecoverableAuthError) throw tokenError
                            Logger2.d("FTRMobileAuthenticator", tokenError.message, tokenError, true)
                            return@e Result.success(existingCertificate)
                        }
                        // Runs only when the fetch succeeded and returned a non-null result.
                        tokenResult.getOrNull()?.let { challengeFlow.e(it.token) }
                    }
                    return@e Result.success(existingCertificate)
                }
                val attestationChallenge =
                    serverClient.fetchAttestationChallenge(request.accountId(), request.accessToken())
                // An empty challenge is treated as failure before any key is generated.
                if (attestationChallenge.challenge.isEmpty()) {
                    throw AttestationChallengeException("Unable to retrieve attestation challenge")
                }
                // The UTF-8 challenge bytes go into key generation, and StrongBox is requested.
                val keyPair = keyStore.generateAttestationKeyPair(
                    attestationChallenge.challenge.toByteArray(
                        Charsets.UTF_8,
                    ),
                    useStrongBox = true,
                )
                // Read only after the new key pair exists.
                val certificateChain = keyStore.getCertificateChain()

                // Both deviceUid and mobileUid carry request.deviceUid().
                val attestationRequest = AttestationRequestBuilder()
                    .version(3)
                    .clientInfo(
                        ClientInfo()
                            .accountId(request.accountId())
                            .packageName(request.packageName())
                            .deviceModel(request.deviceModel())
                            .deviceUid(request.deviceUid())
                            .mobileUid(request.deviceUid())
                            .platform(request.platform())
                            .osVersion(request.osVersion())
                            .sdkVersion(request.sdkVersion()),
                    )
                    .keyPair(keyPair)
                    .extensions(
                        listOf(
                            CertificateExtension(),
                            DeviceExtension(),
                            AppExtension(),
                        ),
                    )
                    .build()

                val result = serverClient.attest(
                    request.accountId(),
                    request.accessToken(),
                    attestationRequest,
                    certificateChain,
                )

                keyStore.keyStore.setCertificateEntry(
                    "m_forter_att_cert",
                    result.certificate,
                )

                if (isSupported()) {
                    challengeFlow.e(result.token)
                }

                return@e Result.success(result.certificate)
            } catch (e: g3_2) {
                Logger2.d("FTRMobileAuthenticator", e.message, e, true)
                // The key store is cleared both before a retry and before the final failure.
                keyStore.clear()
                if (attempts < getMaxRetries()) {
                    // retrying
                    return@e null
                } else {
                    return@e Result.failure(e)
                }
            } catch (e: Throwable) {
                e.message
                keyStore.clear()
                return@e Result.failure(e)
            }
        }
    }
    // The result is still null if no attempt ran, as with getMaxRetries() ≤ 0, or if no attempt
    // produced a result.
    return result ?: Result.failure(Throwable("Authentication failed"))
}
