/*
 * Stand-in for the Android keystore, a device feature the JVM lacks: a JCA provider registered
 * under the name "AndroidKeyStore" that keeps its entries in memory. Its EC key pair generator takes
 * a KeyGenParameterSpec and stores the new private key under the spec's alias with a certificate
 * chain (the key's leaf certificate, then this stand-in's own root); the leaf carries the
 * attestation challenge in the key attestation extension. BouncyCastle builds the certificates.
 */
package androidkeystore

import android.security.keystore.KeyGenParameterSpec
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.DEROctetString
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.X509v3CertificateBuilder
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import java.io.InputStream
import java.io.OutputStream
import java.math.BigInteger
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.security.spec.AlgorithmParameterSpec
import java.security.spec.ECGenParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class AndroidKeyStoreProvider : Provider(NAME, "1.0", "In-memory stand-in for the Android keystore") {
    init {
        put("KeyStore.$NAME", Store::class.java.name)
        put("KeyPairGenerator.EC", Generator::class.java.name)
    }

    private class Entry(val key: Key?, val chain: Array<Certificate>, val created: Date = Date())

    class Store : KeyStoreSpi() {
        /**
         * Gives back the software private key with its encoding readable, whereas Android's
         * keystore returns a key whose encoded form is null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.key
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = entries[alias]?.chain?.clone()
        override fun engineGetCertificate(alias: String): Certificate? = entries[alias]?.chain?.firstOrNull()
        override fun engineGetCreationDate(alias: String): Date? = entries[alias]?.created

        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) {
            entries[alias] = Entry(key, chain ?: emptyArray())
        }

        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) =
            throw KeyStoreException("Encoded keys are not supported")

        override fun engineSetCertificateEntry(alias: String, cert: Certificate) {
            entries[alias] = Entry(null, arrayOf(cert))
        }

        override fun engineDeleteEntry(alias: String) {
            entries.remove(alias)
        }

        override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = entries.containsKey(alias)
        override fun engineSize(): Int = entries.size
        override fun engineIsKeyEntry(alias: String): Boolean = entries[alias]?.key != null
        override fun engineIsCertificateEntry(alias: String): Boolean = entries[alias]?.let { it.key == null } ?: false
        override fun engineGetCertificateAlias(cert: Certificate): String? =
            entries.entries.firstOrNull { it.value.chain.firstOrNull() == cert }?.key

        override fun engineStore(stream: OutputStream?, password: CharArray?) =
            throw UnsupportedOperationException("The Android keystore is not written to a stream")

        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    class Generator : KeyPairGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun initialize(keysize: Int, random: SecureRandom?) =
            throw InvalidAlgorithmParameterException("A KeyGenParameterSpec is required")

        override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec ?: throw InvalidAlgorithmParameterException("A KeyGenParameterSpec is required")
        }

        override fun generateKeyPair(): KeyPair {
            val spec = checkNotNull(spec) { "The generator is not initialized" }
            // Only the spec's alias, algorithm parameters and challenge are read; Android also
            // applies its key size, purposes and certificate dates.
            val pair = newEcKeyPair(spec.algorithmParameterSpec)
            val challenge = spec.attestationChallenge ?: ByteArray(0)
            val leaf = certificate(X500Name("CN=${spec.keystoreAlias}"), pair.public, root.private) {
                addExtension(ATTESTATION_EXTENSION, false, DEROctetString(challenge))
            }
            // A two-certificate chain is stored even without a challenge, where Android gives a
            // single certificate, and the extension holds the bare challenge rather than Android's
            // full key description.
            entries[spec.keystoreAlias] = Entry(pair.private, arrayOf(leaf, rootCertificate))
            return pair
        }
    }

    companion object {
        const val NAME = "AndroidKeyStore"
        private val ATTESTATION_EXTENSION = ASN1ObjectIdentifier("1.3.6.1.4.1.11129.2.1.17")
        private val ROOT_NAME = X500Name("CN=AndroidKeyStore stand-in root")
        /**
         * Entries last only as long as the process, while Android's keystore keeps keys across
         * restarts.
         */
        private val entries = ConcurrentHashMap<String, Entry>()
        private val root: KeyPair by lazy { newEcKeyPair(null) }
        private val rootCertificate: X509Certificate by lazy { certificate(ROOT_NAME, root.public, root.private) {} }

        /**
         * Registers the stand-in under its name, in place of any provider already there.
         */
        @JvmStatic
        fun install() {
            if (Security.getProvider(NAME) is AndroidKeyStoreProvider) return
            Security.removeProvider(NAME)
            Security.addProvider(AndroidKeyStoreProvider())
        }

        private fun newEcKeyPair(params: AlgorithmParameterSpec?): KeyPair =
            KeyPairGenerator.getInstance("EC").apply { initialize(params ?: ECGenParameterSpec("secp256r1")) }.generateKeyPair()

        private fun certificate(
            subject: X500Name,
            key: PublicKey,
            issuerKey: PrivateKey,
            extend: X509v3CertificateBuilder.() -> Unit
        ): X509Certificate {
            val now = System.currentTimeMillis()
            val builder = JcaX509v3CertificateBuilder(
                ROOT_NAME, BigInteger.valueOf(now), Date(now - TimeUnit.MINUTES.toMillis(1)),
                Date(now + TimeUnit.DAYS.toMillis(365)), subject, key
            ).apply(extend)
            return JcaX509CertificateConverter().getCertificate(builder.build(JcaContentSignerBuilder("SHA256withECDSA").build(issuerKey)))
        }
    }
}
