/*
 * On first use, builds a TLS SSLContext whose key managers come from an in-memory PKCS12 client
 * certificate, and keeps it in sslContext for later calls. Any failure is logged and the method
 * returns null.
 */
package app.tls

import app.core.Logger
import java.io.ByteArrayInputStream
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class MtlsConfigurator(private val clientCertificate: ByteArray) {

    private var sslContext: SSLContext? = null

    // XORs each mask value with the repeating key to recover the keystore password
    private fun xorWithKey(keyMask: IntArray, key: CharArray): CharArray {
        // Mask entry i is paired with key character i modulo the key length, so the key repeats;
        // for example, a 3-entry mask with a 2-character key uses key characters 0, 1, 0.
        return CharArray(keyMask.size) { keyMask[it].xor(key[it % key.size].code).toChar() }
    }

    private val keyMask = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
    private val passphrase = "PASSPHRASE_PLACEHOLDER"
    fun getSslContext(): SSLContext? {
        return try {
            // This return inside try hands back the stored context without rebuilding it.
            sslContext?.also { return it }
            val keyStore: KeyStore = KeyStore.getInstance("PKCS12")
            // The same derived password opens the keystore and, in keyManagerFactory.init below,
            // its private keys.
            val password = xorWithKey(keyMask, passphrase.toCharArray())
            keyStore.load(
                ByteArrayInputStream(clientCertificate),
                password
            )
            val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            keyManagerFactory.init(keyStore, password)
            sslContext = SSLContext.getInstance("TLS")
            // Null trust managers and a null random source make the provider use its defaults.
            sslContext?.init(keyManagerFactory.keyManagers, null, null)
            return sslContext
        } catch (e: Throwable) {
            Logger.error(TAG, "Failed init SSLContext", e)
            null
        }
    }

    companion object {
        private const val TAG = "MTLSConfigurator"
    }
}
