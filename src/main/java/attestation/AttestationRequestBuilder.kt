/*
 * Builds a signed certificate request for the attestation server. ClientInfo gathers app and
 * device fields into a JSON object through chained setters. AttestationRequestBuilder combines
 * that object with a version, the public key and the extension names into a payload, then signs it
 * with the private key. build() returns both parts Base64-encoded and joined by a dot, and it
 * needs keyPair set first.
 */
package attestation

import android.util.Base64
import app.core.CertRequest
import org.json.JSONArray
import org.json.JSONObject
import java.security.KeyPair
import java.security.Signature

class ClientInfo {
    /**
     * The builder puts this same object into the payload rather than a copy, so setters called
     * after clientInfo() still show up in a later build().
     */
    internal val json = JSONObject()

    fun accountId(value: String) = apply { json.put("accountId", value) }
    fun packageName(value: String) = apply { json.put("packageName", value) }
    fun deviceModel(value: String) = apply { json.put("deviceModel", value) }
    fun deviceUid(value: String) = apply { json.put("deviceUid", value) }
    fun mobileUid(value: String) = apply { json.put("mobileUid", value) }
    fun platform(value: String) = apply { json.put("platform", value) }
    fun osVersion(value: String) = apply { json.put("osVersion", value) }
    fun sdkVersion(value: Int) = apply { json.put("sdkVersion", value) }
}

/**
 * A certificate extension the request asks the server to include.
 */
sealed class AttestationExtension(val name: String)
class CertificateExtension : AttestationExtension("certificate")
class DeviceExtension : AttestationExtension("device")
class AppExtension : AttestationExtension("app")

/**
 * Builds the certificate request: a JSON payload with the client info, the public key and the
 * extensions, and its SHA256withECDSA signature by the attested private key, each Base64 and joined
 * by a dot.
 */
class AttestationRequestBuilder {
    private var version = 0
    private var clientInfo = ClientInfo()
    private var keyPair: KeyPair? = null
    private var extensions: List<AttestationExtension> = emptyList()

    fun version(value: Int) = apply { version = value }
    fun clientInfo(value: ClientInfo) = apply { clientInfo = value }
    fun keyPair(value: KeyPair) = apply { keyPair = value }
    fun extensions(value: List<AttestationExtension>) = apply { extensions = value }

    fun build(): CertRequest {
        // Without a key pair, build throws IllegalStateException. The other fields fall back to
        // version 0, empty client info and no extensions.
        val keys = checkNotNull(keyPair) { "The request needs the attested key pair" }
        val payload = JSONObject()
            .put("version", version)
            .put("clientInfo", clientInfo.json)
            .put("publicKey", encode(keys.public.encoded))
            .put("extensions", JSONArray(extensions.map { it.name }))
            .toString().toByteArray()
        val signature = Signature.getInstance("SHA256withECDSA").run {
            initSign(keys.private)
            update(payload)
            sign()
        }
        // Standard Base64 never yields a dot, so the first dot always splits payload from
        // signature.
        return CertRequest(encode(payload) + "." + encode(signature))
    }

    private fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
