package attestation

import app.core.fetchGet

internal suspend fun fetchAttestLambda(
    mobileUid: String,
    serialNumber: String,
    serverClient: AuthServerClient
): FetchResult {
    // The mobile UID and serial number are passed under the keys "u" and "sn".
    return FetchResult(
        serverClient.networkHelper.fetchGet(
            "https://cdn14.provider.example/attest",
            kotlin.collections.u0_2.m(
                "u" to mobileUid,
                "sn" to serialNumber
            )
        )
    )
}
