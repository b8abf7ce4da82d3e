package attestation

import android.util.Base64
import java.security.cert.X509Certificate

/**
 * Converts an X509Certificate to PEM format string.
 *
 * @return The PEM-encoded certificate string
 */
internal fun X509Certificate.toPem(): String {
    // Base64.DEFAULT wraps lines and ends with a newline, so the END marker needs no leading "\n".
    val base64Certificate = Base64.encodeToString(encoded, Base64.DEFAULT)
    return "-----BEGIN CERTIFICATE-----\n$base64Certificate-----END CERTIFICATE-----"
}

/**
 * Checks whether this X509Certificate is currently valid.
 * The certificate is considered valid if the current time is within the certificate's
 * validity period (between notBefore and notAfter).
 *
 * @return `true` if the certificate is currently valid, `false` otherwise
 */
@Suppress("TooGenericExceptionCaught")
internal fun X509Certificate.isValid(): Boolean {
    // Checks against the current time. Expired, not-yet-valid or any other thrown error all give
    // false.
    return runCatching { checkValidity() }.isSuccess
}
