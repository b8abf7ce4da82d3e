package attestation

import app.core.fetchGet

internal suspend fun fetchChallenge(
    siteId: String,
    mobileUid: String,
    serverClient: AttestationService
): FetchResult {
    // The mobile UID and site id are passed under the keys "u" and "sn".
    return FetchResult(
        serverClient.networkHelper.fetchGet(
            "${serverClient.networkHelper.configuration.attestationServer}/attest",
            mapOf(
                "u" to mobileUid,
                "sn" to siteId
            )
        )
    )
}
