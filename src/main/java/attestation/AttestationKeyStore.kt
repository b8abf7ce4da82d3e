/*
 * Creates and reads an EC P-256 signing key pair in the Android Keystore, generated with an
 * attestation challenge so the platform issues a certificate chain for it. The companion builds
 * the key under STORED_KEY_PAIR_ALIAS. Instance methods then read that entry's chain as PEM, sign
 * with its private key, read the separate CERT_ALIAS certificate, or delete both entries. Key
 * generation has to come first, because getCertificateChain and createSignature read the alias it
 * creates.
 */
package attestation

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import app.core.Logger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.Signature
import java.security.PrivateKey
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.security.spec.ECGenParameterSpec

class AttestationKeyStore {
    /**
     * Loaded lazily on first use. The AndroidKeyStore provider is opened with load(null) because
     * it takes no stream or password.
     */
    internal val keyStore: KeyStore by lazy {
        KeyStore.getInstance(ANDROID_KEYSTORE_PROVIDER).apply { load(null) }
    }

    fun getCertificateChain(): CertificateChain {
        val originalChain: Array<Certificate> = keyStore.getCertificateChain(STORED_KEY_PAIR_ALIAS)

        // Entries of any other certificate type are dropped, so the PEM list can be shorter than
        // the stored chain.
        val chain = originalChain.toList().filterIsInstance<X509Certificate>()
        return CertificateChain(chain.map(X509Certificate::toPem))
    }

    fun deleteAttestationKeys() {
        // Any keystore exception is discarded, so callers get no signal that deletion failed.
        runCatching {
            keyStore.apply {
                deleteEntry(CERT_ALIAS)
                deleteEntry(STORED_KEY_PAIR_ALIAS)
            }
        }
    }

    fun getCertificate(): X509Certificate? {
        return try {
            keyStore.getCertificate(CERT_ALIAS) as? X509Certificate
        } catch (throwable: Throwable) {
            Logger.logError("FTRAndroidKeyStore", throwable.message, throwable)
            null
        }
    }

    fun createSignature(): Signature? {
        // A missing entry, or one that is not a private key, yields null rather than an exception.
        val key = keyStore.getKey(STORED_KEY_PAIR_ALIAS, null)
        return if (key is PrivateKey) {
            Signature.getInstance("SHA256withECDSA").apply { initSign(key) }
        } else null
    }

    companion object {
        /**
         * retry counts extra attempts. With retry = 2, a failing generation is tried up to three
         * times, and every attempt after the first sets includeDeviceInfo to false while keeping
         * the same challenge.
         */
        fun generateAttestationKeyPair(challenge: ByteArray, includeDeviceInfo: Boolean, retry: Int): KeyPair {
            val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, ANDROID_KEYSTORE_PROVIDER)
            val builder = KeyGenParameterSpec.Builder(
                STORED_KEY_PAIR_ALIAS,
                KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY
            )
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))

            val sdkInt = Build.VERSION.SDK_INT

            // Available for API24 and up
            if (sdkInt >= Build.VERSION_CODES.N) {
                builder.setAttestationChallenge(challenge)
            }

            // Available for API31 and up
            if (includeDeviceInfo && sdkInt >= Build.VERSION_CODES.S) {
                builder.setDevicePropertiesAttestationIncluded(true)
            }

            return try {
                generator.initialize(builder.build())
                generator.generateKeyPair()
            } catch (e: Throwable) {
                // Retry without device properties attestation
                if (retry <= 0) {
                    throw e
                }

                generateAttestationKeyPair(challenge, false, retry - 1)
            }
        }
    }
}
