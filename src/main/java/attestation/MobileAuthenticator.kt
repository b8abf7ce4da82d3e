/*
 * Coordinates attestation certificate requests. Callers go through fetchCertificate, which runs on
 * a serial scope and shares one in-flight Deferred, so concurrent callers await the same result
 * instead of starting another authentication. Availability, enablement and session-token support
 * are flags that AuthenticationDependency reads before deciding to fetch. The secondary
 * constructors build the network helper, attestation service and keystore, and requestCertificate
 * wraps fetchCertificate for callback-style callers.
 */
package attestation

import android.os.Build
import app.core.MutableState
import app.core.createScope
import app.core.getScope
import app.tls.MtlsConfigurator
import app.tls.NetworkConfiguration
import app.tls.NetworkHelper
import app.tls.SslConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit

const val ANDROID_KEYSTORE_PROVIDER = "AndroidKeyStore"

// Attestation Keys
const val STORED_KEY_PAIR_ALIAS = "m_forter_att_kp"
const val CERT_ALIAS = "m_forter_att_cert"

private const val API_LEVEL: Int = Build.VERSION_CODES.M
private const val ATTESTATION_MAX_RETRIES: Int = 2
/**
 * Five minutes, that is 300000 ms, used as the default for authenticationTimeout.
 */
private val ATTESTATION_TIMEOUT_ERROR_MS: Long = TimeUnit.MINUTES.toMillis(5)


class MobileAuthenticator(
    private val authenticatorSerialScope: CoroutineScope,
    internal val authServerClient: AttestationService,
    internal val keysStore: AttestationKeyStore
) : CertificateProvider {

    // Holds the current challenge. AuthenticationDependency treats a null or empty value as having
    // no challenge.
    private val state = MutableState<String?>(null)

    var usesEventAuth = false
    // Attestation counts as available only when sdkVersion() is at least API level M.
    internal var attestationSupported: Boolean = sdkVersion() >= API_LEVEL
    private lateinit var job: Deferred<Result<X509Certificate>>
    var usesSessionToken = false

    var retries = ATTESTATION_MAX_RETRIES
    var authenticationTimeout = ATTESTATION_TIMEOUT_ERROR_MS

    constructor(
        networkConfiguration: NetworkConfiguration,
        clientCertificate: ByteArray
    ) : this(
        NetworkHelper(
            networkConfiguration,
            SslConfiguration(
                ClientCertificateSource(MtlsConfigurator(clientCertificate))
            )
        )
    )

    constructor(
        networkHelper: NetworkHelper,
        coroutineScope: CoroutineScope = createScope("FTRMobileAuthenticator")
    ) : this(coroutineScope, AttestationService(networkHelper, coroutineScope), AttestationKeyStore())

    override fun isAvailable(): Boolean {
        return attestationSupported
    }

    override fun challengeFlow(): MutableState<String?> {
        return state
    }

    override fun isSupported(): Boolean {
        return usesSessionToken
    }

    override fun isEnabled(): Boolean {
        return usesEventAuth
    }

    fun setEventAuthEnabled(enabled: Boolean?) {
        // A null argument disables event auth, just as false does.
        usesEventAuth = enabled == true
    }

    fun setSessionTokenEnabled(enabled: Boolean) {
        usesSessionToken = enabled
    }

    override fun requestCertificate(
        params: AuthParams,
        onSuccess: (X509Certificate) -> Unit,
        onFailure: (Throwable) -> Unit,
        onComplete: () -> Unit
    ) {
        // Runs on the default scope, not the serial one. onComplete runs after whichever callback
        // fires.
        getScope().launch {
            fetchCertificate(params)
                .onSuccess(onSuccess)
                .onFailure(onFailure)

            onComplete()
        }
    }

    override suspend fun fetchCertificate(params: AuthParams): Result<X509Certificate> {
        // Switching to authenticatorSerialScope's context means every check and assignment of job
        // below runs in that one context.
        return withContext(authenticatorSerialScope.coroutineContext) {
            // Join a running authentication instead of starting another one
            if (::job.isInitialized && !job.isCompleted) {
                return@withContext job.await()
            }
            // The async is a child of this withContext block. runCatching turns a timeout, a
            // thrown error or a null certificate (via !!) into a failed Result, so await returns
            // for those cases rather than throwing.
            job = async {
                runCatching {
                    withTimeout(authenticationTimeout) {
                        authenticate(params).getOrThrow()!!
                    }
                }
            }
            job.await()
        }
    }

    companion object
}
