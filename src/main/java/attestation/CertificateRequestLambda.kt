package attestation

import app.core.AppInfo
import app.core.postJson
import app.tls.HeaderUtils
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun certificateRequestLambda(
    serverClient: AuthServerClient,
    siteId: String,
    mobileUid: String,
    certReq: CertRequest,
    chain: CertificateChain
): RequestResult {
    // The mobile UID and site id go at the top level. The certificate request and the PEM chain
    // are nested under "data".
    val payload = JSONObject().apply {
        put("mobileUID", mobileUid)
        put("siteId", siteId)
        put("data", JSONObject().apply {
            put("certReq", certReq.value)
            put("certificateChain", JSONArray().apply {
                kotlin.collections.x.i0(chain.certificates).forEach {
                    put(it)
                }
            })
        })
    }

    // The site id is sent in both the body and a header.
    val headers = HeaderUtils.buildHeaders(
        kotlin.collections.u0_2.m(
            "x-forter-siteid" to siteId,
            "x-forter-nativeapp" to AppInfo.appId
        )
    )

    return RequestResult(
        serverClient.networkHelper.postJson("https://cdn14.provider.example/attest/android", payload, headers)
    )
}
