/*
 * Checks that the mutual-TLS configurator turns a PKCS#12 bundle into an SSL context, and returns
 * null for a damaged bundle. The test makes a key pair in the emulated Android key store and reads
 * that key's certificate chain back by the stored alias. It packs the key and chain into a PKCS#12
 * store under one password. It then feeds the configurator both the full bytes and a truncated
 * half.
 */
package app.tls

import androidkeystore.AndroidKeyStoreProvider
import attestation.AttestationKeyStore
import attestation.STORED_KEY_PAIR_ALIAS
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.security.KeyStore

@RunWith(RobolectricTestRunner::class)
class MtlsConfiguratorTest {
    @Test
    fun buildsContextFromPkcs12WithItsPasswordAndNullForBrokenOne() {
        // Installed first so that the key generation and the "AndroidKeyStore" lookup below run
        // against this provider.
        AndroidKeyStoreProvider.install()
        val pair = AttestationKeyStore.generateAttestationKeyPair(ByteArray(4), false, 0)
        val chain = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.getCertificateChain(STORED_KEY_PAIR_ALIAS)
        // The placeholder passphrase under its all-zero mask.
        val password = "PASSPHRASE_PLACEHOLDER".take(14).toCharArray()
        val pkcs12 = ByteArrayOutputStream().also { out ->
            KeyStore.getInstance("PKCS12").apply {
                load(null)
                setKeyEntry("client", pair.private, password, chain)
            }.store(out, password)
        }.toByteArray()

        assertNotNull(MtlsConfigurator(pkcs12).getSslContext())
        // Cutting the bundle to half its length leaves a store that cannot be read, and for it the
        // configurator is expected to return null rather than throw.
        assertNull(MtlsConfigurator(pkcs12.copyOf(pkcs12.size / 2)).getSslContext())
    }
}
