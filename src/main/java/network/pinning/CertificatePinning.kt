package network.pinning

import android.content.Context
import android.os.Build
import com.playquick.cerpin.R
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Certificate pinning для доменов из [pinnedDomains].
 *
 * Хост соединения для текущего потока хранится в [hostHolder];
 * [isHostPinned] определяет, относится ли хост к пиновым доменам.
 */
object CertificatePinning {
    // ---------- CONFIG ----------
    /** Домены, для которых включён пиннинг (поддержка wildcard *.domain.com) */
    @Volatile
    private var pinnedDomains: Set<String> = emptySet()

    /** ID пиновых сертификатов в res/raw */
    private val pinnedCertificates = intArrayOf(
        R.raw.amazon_ca1,
        R.raw.amazon_ca2,
        R.raw.amazon_ca3,
        R.raw.amazon_ca4,
        R.raw.amazon_ca_g2
    )

    // ---------- INTERNAL ----------
    @Volatile
    var sslSocketFactory: SSLSocketFactory? = null
        private set

    @Volatile
    var trustManager: X509TrustManager? = null
        private set

    @Volatile
    private var initialized = false

    /**
     * Если `false` — пиннинг выключен: [isHostPinned] всегда возвращает false.
     */
    @Volatile
    var pinningEnabled: Boolean = true

    // ---------- PER-THREAD HOST TRACKING ----------
    /**
     * Хост текущего соединения (для каждого потока свой).
     */
    val hostHolder = ThreadLocal<String>()

    // ---------- TRUST MANAGER BUILDERS ----------

    /**
     * Стандартный Android TrustManager (системные CA).
     */
    private fun createDefaultTrustManager(): X509TrustManager? = try {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the platform's system CA store.
        factory.init(null as KeyStore?)
        // If no X509TrustManager is offered, null is returned and treated as failure.
        factory.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
    } catch (e: Exception) {
        PinningLogger.logError("Failed to build default TrustManager", e)
        null
    }

    /**
     * TrustManager с пиновыми сертификатами.
     */
    private fun createPinnedTrustManager(context: Context): X509TrustManager? = try {
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // Loading with nulls creates an empty store; setCertificateEntry throws on an unloaded
        // KeyStore.
        keyStore.load(null, null)
        val factory = CertificateFactory.getInstance("X.509")
        for (resourceId in pinnedCertificates) {
            context.resources.openRawResource(resourceId).use { inputStream ->
                val cert = factory.generateCertificate(inputStream) as X509Certificate
                // The resource ID keeps aliases unique; a repeated alias would overwrite the
                // earlier certificate.
                keyStore.setCertificateEntry("ca_cert_$resourceId", cert)
            }
        }
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        tmf.init(keyStore)
        tmf.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
    } catch (e: Exception) {
        PinningLogger.logError("Failed to build pinned TrustManager", e)
        null
    }

    // ---------- PUBLIC API ----------

    /**
     * Добавить домены к пиновому списку.
     * Можно позвать несколько раз — новые домены добавятся к
     * существующему списку.
     */
    @Synchronized
    fun addPinnedDomains(domains: Set<String>) {
        // A new set is assigned rather than mutated, so unsynchronized readers in isHostPinned see
        // a complete set through the volatile field. Duplicates collapse.
        pinnedDomains = pinnedDomains + domains
        PinningLogger.logInfo("Added ${domains.size} pinned domains, total: ${pinnedDomains.size}")
    }

    /** Проинициализировать certificate pinning один раз. Повторные вызовы — no-op. */
    @Synchronized
    fun initialize(context: Context) {
        val context = context.applicationContext
        // The flag is set only on full success, so every early return below leaves a later call
        // free to retry.
        if (initialized) {
            PinningLogger.logWarning("Already initialized, skip")
            return
        }

        // Добавляем дефолтные домены
        pinnedDomains = pinnedDomains + defaultPinnedDomains

        if (pinnedDomains.isEmpty()) {
            PinningLogger.logWarning("No pinned domains configured, skip")
            return
        }

        try {
            val pinnedTm = createPinnedTrustManager(context)
                ?: run {
                    PinningLogger.logError("Failed to build pinned TrustManager")
                    return
                }

            val defaultTm = createDefaultTrustManager()
                ?: run {
                    PinningLogger.logError("Failed to build default TrustManager")
                    return
                }

            // На API 24+ и на API < 24 используются разные реализации TrustManager
            val combinedTm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                CombinedTrustManager(pinnedTm, defaultTm)
            } else {
                LegacyCombinedTrustManager(pinnedTm, defaultTm)
            }
            // This is assigned before the SSLContext is built; the catch below clears it if a
            // later step throws.
            trustManager = combinedTm

            val sslContext = SSLContext.getInstance("TLS")
            // No KeyManagers means no client certificate is offered; null SecureRandom uses the
            // default source.
            sslContext.init(null, arrayOf(combinedTm), null)

            // API 24+: системная фабрика.
            // API < 24: обёртка LegacySslSocketFactory.
            sslSocketFactory = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sslContext.socketFactory
            } else {
                LegacySslSocketFactory(sslContext.socketFactory)
            }

            // Set last, so a half-built factory is never marked initialized.
            initialized = true
            PinningLogger.logInfo("Certificate pinning initialized (${pinnedCertificates.size} certs) " +
                    "for ${pinnedDomains.size} domains")
        } catch (e: Exception) {
            PinningLogger.logError("Failed to initialize certificate pinning", e)
            // Both are cleared together so callers never get one without the other.
            sslSocketFactory = null
            trustManager = null
        }
    }

    /**
     * Проверяет, есть ли пиннинг для указанного хоста.
     *
     * Возвращает false, если [pinningEnabled] = false —
     * тогда все домены идут через дефолтную проверку.
     */
    fun isHostPinned(host: String?): Boolean {
        // This is checked on every call, so toggling takes effect without reinitializing.
        if (!pinningEnabled) return false
        if (host.isNullOrBlank()) return false
        // Host names are compared case-insensitively.
        val lower = host.lowercase()
        return pinnedDomains.any { pattern ->
            val normalized = pattern.lowercase()
            when {
                normalized.startsWith("*.") -> {
                    val suffix = normalized.substring(2)
                    // Wildcards need a label before the suffix: "*.amazonaws.com" matches
                    // "s3.amazonaws.com" (16 > 14) but not "amazonaws.com" or ".amazonaws.com".
                    lower.endsWith(".$suffix") && lower.length > suffix.length + 1
                }
                lower == normalized -> true
                // A plain pattern also covers every subdomain, so "example.com" pins
                // "api.example.com".
                lower.endsWith(".$normalized") -> true
                else -> false
            }
        }
    }

    /** дефолтные домены для пиннинга */
    private val defaultPinnedDomains: Set<String> = setOf(
        "*.amazonaws.com",
        "*.studio-one.example",
        "*.studio-two.example",
        "*.studio-three.example"
    )
}
