/*
 * Posts the certificate request and the attestation key's PEM chain as JSON to the attestation
 * server's /attest/android endpoint, then wraps the network result in a RequestResult. The body
 * nests certReq and certificateChain under data, alongside mobileUID and siteId. The site id is
 * also sent as a header, together with the native app id.
 */
package attestation

import app.core.AppInfo
import app.core.CertRequest
import app.core.postJson
import app.tls.HeaderUtils
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun postCertificateRequest(
    serverClient: AttestationService,
    siteId: String,
    mobileUid: String,
    certReq: CertRequest,
    chain: CertificateChain
): RequestResult {
    val payload = JSONObject().apply {
        put("mobileUID", mobileUid)
        put("siteId", siteId)
        put("data", JSONObject().apply {
            put("certReq", certReq.value)
            put("certificateChain", JSONArray().apply {
                chain.certificates.toList().forEach {
                    put(it)
                }
            })
        })
    }

    val headers = HeaderUtils.toHeaders(
        mapOf(
            "x-forter-siteid" to siteId,
            "x-forter-nativeapp" to AppInfo.nativeAppId()
        )
    )

    return RequestResult(
        serverClient.networkHelper.postJson("${serverClient.networkHelper.configuration.attestationServer}/attest/android", payload, headers)
    )
}
