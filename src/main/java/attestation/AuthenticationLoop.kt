package attestation

import app.core.Logger
import java.security.cert.X509Certificate
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeoutOrNull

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
    // With retries of 2, attempt 1 yields null on a timeout and retries. Attempt 2 returns its
    // failure.
    while (attempts < retries && result == null) {
        attempts++
        // a timeout may occur during attestation creation or the attest call;
        // only timeouts are retried, all other errors end the authentication
        result = withTimeoutOrNull(authenticationTimeout) attempt@{
            try {
                // Checked again on every attempt, before any server call.
                if (!isAvailable()) throw AvailabilityError.Unavailable
                if (!isEnabled()) throw AttestationDisabledError

                val existingCertificate = keysStore.getCertificate()
                // A missing or out-of-validity certificate falls through to a fresh attestation.
                if (existingCertificate != null && existingCertificate.isValid()) {
                    if (isSupported()) {
                        val preparedToken = challengeFlow().value
                        // A non-empty prepared token means no server call is made.
                        if (!preparedToken.isNullOrEmpty()) {
                            return@attempt Result.success(existingCertificate)
                        }
                        // no prepared token: request one for the existing certificate
                        val tokenResult =
                            authServerClient.fetchAuthToken(request.siteId, request.mobileUid, existingCertificate)
                        val tokenError = tokenResult.exceptionOrNull()
                        if (tokenError != null) {
                            // Only this error ends authentication. Other token errors are logged
                            // and the existing certificate is still returned.
                            if (tokenError == UnrecoverableAuthError) throw tokenError
                            Logger.d("FTRMobileAuthenticator", tokenError.message, tokenError, true)
                            return@attempt Result.success(existingCertificate)
                        }
                        // Runs only when the fetch succeeded and returned a non-null result.
                        tokenResult.getOrNull()?.let { challengeFlow().setValue(it.token) }
                    }
                    return@attempt Result.success(existingCertificate)
                }
                val attestationChallenge =
                    authServerClient.fetchAttestationChallenge(request.siteId, request.mobileUid).getOrThrow()
                // An empty challenge is treated as failure before any key is generated.
                if (attestationChallenge.challenge.isEmpty()) {
                    throw AttestationChallengeException("Unable to retrieve attestation challenge")
                }
                // The UTF-8 challenge bytes go into key generation, and device properties are requested.
                val keyPair = AttestationKeyStore.generateAttestationKeyPair(
                    attestationChallenge.challenge.toByteArray(
                        Charsets.UTF_8,
                    ),
                    includeDeviceInfo = true,
                    retry = retries,
                )
                // Read only after the new key pair exists.
                val certificateChain = keysStore.getCertificateChain()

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

                val result = authServerClient.attest(
                    request.siteId,
                    request.mobileUid,
                    attestationRequest,
                    certificateChain,
                ).getOrThrow()

                keysStore.keyStore.setCertificateEntry(
                    CERT_ALIAS,
                    result.certificate,
                )

                if (isSupported()) {
                    challengeFlow().setValue(result.token)
                }

                return@attempt Result.success(result.certificate)
            } catch (e: TimeoutCancellationException) {
                Logger.d("FTRMobileAuthenticator", e.message, e, true)
                // The key store is cleared both before a retry and before the final failure.
                keysStore.deleteAttestationKeys()
                if (attempts < retries) {
                    // retrying
                    return@attempt null
                } else {
                    return@attempt Result.failure(e)
                }
            } catch (e: Throwable) {
                keysStore.deleteAttestationKeys()
                return@attempt Result.failure(e)
            }
        }
    }
    // The result is still null if no attempt ran, as with retries ≤ 0, or if no attempt
    // produced a result.
    return result ?: Result.failure(Throwable("Authentication failed"))
}
