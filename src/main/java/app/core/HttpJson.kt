/*
 * Wraps callback-based NetworkHelper requests as suspending GET and JSON POST calls. It also
 * hashes the public key of the server's leaf certificate and converts JSON arrays into Kotlin
 * arrays. The hash and array helpers return null instead of throwing.
 */
package app.core

import android.net.Uri
import app.request.JsonRequest
import app.request.StringRequest
import app.tls.HeaderUtils
import app.tls.NetworkHelper
import app.tls.NetworkResponse
import kotlinx.coroutines.suspendCancellableCoroutine
import java.security.MessageDigest
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import org.json.JSONArray
import org.json.JSONObject

/**
 * Takes the first X509 certificate in the chain and hashes its encoded public key. The result is
 * null when no certificate is available, since serverCertificates throws on a connection that
 * isn't established.
 */
fun HttpsURLConnection.getServerPublicKeyHash(): String? {
    return runCatching {
        this.serverCertificates
            .filterIsInstance<X509Certificate>()
            .firstOrNull()
            ?.publicKey
            ?.encoded
            ?.sha256Hex()
    }.getOrNull()
}

private fun ByteArray.sha256Hex(): String? {
    return runCatching {
        val digest = MessageDigest.getInstance("SHA-256").digest(this)
        // Each byte becomes two lowercase hex digits, so 0x0a gives "0a" and -1 gives "ff". The
        // result is 64 characters long.
        digest.joinToString("") { byte -> "%02x".format(byte) }
    }.getOrNull()
}

@Throws(UnsupportedOperationException::class, NullPointerException::class)
suspend fun NetworkHelper.fetchGet(
    url: String,
    queryParams: Map<String, String> = emptyMap(),
    headers: Map<String, String> = HeaderUtils.toHeaders(emptyMap()),
): NetworkResponse = suspendCancellableCoroutine { continuation ->
    val uriBuilder = Uri.parse(url).buildUpon()
    // appendQueryParameter URL-encodes each key and value and keeps any query already present in
    // url.
    queryParams.forEach { (key, value) -> uriBuilder.appendQueryParameter(key, value) }

    val request = StringRequest(
        url = uriBuilder.build().toString(),
        callback = ResultForwarder(continuation)
    )

    request.setHeaders(headers)
    send(request)
}

suspend fun NetworkHelper.postJson(
    url: String,
    body: JSONObject,
    headers: Map<String, String>
): NetworkResponse = suspendCancellableCoroutine { cont ->
    val request = JsonRequest(
        url = url,
        payload = body,
        callback = ResultForwarder(cont)
    )
    request.setHeaders(headers)
    send(request)
}

/**
 * A single element that getInt can't read fails the whole conversion. For example, [1, "a"]
 * returns null.
 */
fun JSONArray.toIntArray(): IntArray? = runCatching<IntArray> {
    (0 until length()).map { index -> getInt(index) }.toIntArray()
}.getOrNull()

/**
 * A failure reading any element makes the whole result null.
 */
fun JSONArray.toStringArray(): Array<String>? = runCatching<Array<String>> {
    (0 until length()).map { index -> getString(index) }.toTypedArray()
}.getOrNull()
