/*
 * Runs three attestation network calls: submitting a certificate request with its chain, fetching
 * an auth token for a certificate, and fetching an attestation challenge. Each call is wrapped in
 * a Job built on the shared coroutine scope, with the same timeout, a retry count of zero and its
 * own tag. The job is passed to asyncJob, and its Result goes back to the caller. Only the
 * auth-token job builds its request inline; the other two hand off to postCertificateRequest and
 * fetchChallenge.
 */
package attestation

import app.core.AppInfo
import app.core.CertRequest
import app.core.postJson
import app.jobmanager.Job
import app.jobmanager.asyncJob
import app.jobmanager.withTimeout
import app.tls.HeaderUtils
import app.tls.NetworkHelper
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class AttestationService(val networkHelper: NetworkHelper, val coroutineScope: CoroutineScope) {
    private companion object {
        /**
         * Five seconds, which is 5000 ms, shared by all three jobs.
         */
        val TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(5)
    }

    suspend fun attest(
        siteId: String,
        mobileUid: String,
        certRequest: CertRequest,
        certificateChain: CertificateChain
    ): Result<RequestResult> {
        val job = Job.Builder<RequestResult>()
            .tag("dispatchAttestation")
            .scope(coroutineScope)
            .withTimeout(TIMEOUT_MILLIS)
            .retryCount(0)
            .suspendExecutable { postCertificateRequest(this, siteId, mobileUid, certRequest, certificateChain) }
            .build()

        return asyncJob(job)
    }

    suspend fun fetchAuthToken(
        siteId: String?,
        mobileUid: String,
        certificate: X509Certificate
    ): Result<FetchResult> {
        val job = Job.Builder<FetchResult>()
            .tag("getAuthToken")
            .withTimeout(TIMEOUT_MILLIS)
            .retryCount(0)
            .scope(coroutineScope)
            .suspendExecutable {
                val requestBody = JSONObject().apply {
                    put("mobileUID", mobileUid)
                    put("cert", certificate.toPem())
                }
                // siteId may be null here, unlike in the other two calls.
                val headers = HeaderUtils.toHeaders(
                    mapOf(
                        "x-forter-siteid" to siteId,
                        "x-forter-nativeapp" to AppInfo.nativeAppId()
                    )
                )

                // Posts the mobile UID and the PEM-encoded certificate to the /auth path of the
                // configured attestation server, and wraps the response in FetchResult as the
                // job's value.
                val response = networkHelper.postJson("${networkHelper.configuration.attestationServer}/auth", requestBody, headers)
                FetchResult(response)
            }.build()
        return asyncJob(job)
    }

    suspend fun fetchAttestationChallenge(siteId: String, mobileUid: String): Result<FetchResult> {
        val job = Job.Builder<FetchResult>().tag("getAttestationChallenge")
            .withTimeout(TIMEOUT_MILLIS)
            .retryCount(0)
            .suspendExecutable { fetchChallenge(siteId, mobileUid, this) }
            .scope(coroutineScope)
            .build()
        return asyncJob(job)
    }
}
