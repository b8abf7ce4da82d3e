package app.telemetry

import app.core.SdkSettings
import app.core.fetchGet
import app.sdk.SdkConfig
import app.tls.NetworkConfiguration
import app.tls.NetworkHelper
import app.tls.SslConfiguration
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

/**
 * One named value of a remote feature; type holds the value.
 */
class Override(val name: String, val type: String) {
    val value: String get() = type
}

/**
 * A remote feature: its priority ("high" turns it on) and its named values.
 */
class Feature(val type: String, val overrides: Array<Override>)

/**
 * The remote configuration, laid out as
 * {"features": {name: {"type": priority, "overrides": {name: value}}},
 *  "settings": SdkSettings' keys, "config": SdkConfig entries}.
 * state 1 means it was received (or is local only) and may be used.
 */
class ConfigStore {
    var state = 0
    var defaultConfig: SdkConfig? = null
    var remoteConfig: JSONObject? = null
    var isLocalOnly = false
    var document = JSONObject()

    operator fun get(name: String): Feature? = document.optJSONObject("features")?.optJSONObject(name)?.let { feature ->
        val values = feature.optJSONObject("overrides") ?: JSONObject()
        Feature(feature.optString("type"), values.keys().asSequence().map { Override(it, values.getString(it)) }.toList().toTypedArray())
    }

    fun resolveConfig(): SdkConfig? = defaultConfig?.with(remoteConfig)
}

object ConfigStoreFactory {
    /**
     * The configuration server, a setting.
     */
    @Volatile
    var configServer = "https://config.acme.example"

    fun create(siteId: String, mobileUid: String, sslConfiguration: SslConfiguration, attempts: Int): ConfigStore {
        val network = NetworkHelper(NetworkConfiguration(configServer), sslConfiguration)
        val store = ConfigStore()
        for (attempt in 1..attempts) {
            val response = runBlocking { network.fetchGet("$configServer/config", mapOf("siteId" to siteId, "mobileUid" to mobileUid)) }
            val document = response.body?.takeIf { response.error == null }?.let { runCatching { JSONObject(it) }.getOrNull() }
            if (document != null) {
                store.document = document
                store.remoteConfig = document.optJSONObject("config")
                store.state = 1
                break
            }
        }
        return store
    }
}

object RtConfigurationUtils {
    fun isHighPriority(type: String?): Boolean = type == "high"

    fun findOverride(overrides: Array<Override>, name: String): Override? = overrides.firstOrNull { it.name == name }

    /**
     * The named value read as the given JSON type, or as text.
     */
    fun parseConfig(overrides: Array<Override>, name: String, type: Class<*>): Any? = findOverride(overrides, name)?.type?.let {
        when (type) {
            JSONObject::class.java -> JSONObject(it)
            JSONArray::class.java -> JSONArray(it)
            else -> it
        }
    }
}

/**
 * The remote configuration the SDK runs with.
 */
object RtConfigurationHolder {
    val current: RtConfigurationHolder get() = this

    @Volatile
    var store: ConfigStore? = null

    fun update(configStore: ConfigStore) {
        store = configStore
        SdkSettings.current = configStore.document.optJSONObject("settings") ?: JSONObject()
    }
}

object FeatureConfigs {
    fun getFeatures(name: String): Array<Override>? = RtConfigurationHolder.store?.get(name)?.overrides
}
