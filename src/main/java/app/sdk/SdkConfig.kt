package app.sdk

import org.json.JSONObject

/**
 * The SDK's settings as a JSON object: what the app gives at init, with the remote configuration's
 * "config" entries laid over it.
 */
class SdkConfig(private val values: JSONObject) {
    constructor(other: SdkConfig) : this(JSONObject(other.values.toString()))

    fun siteId(): String = values.optString("siteId")
    fun mobileUid(): String = values.optString("mobileUid")
    fun bufferSize(): Int = values.optInt("bufferSize", 100)
    /** Seconds between buffer flushes. */
    fun flushInterval(): Int = values.optInt("flushInterval", 30)
    fun batchSize(): Int = values.optInt("batchSize", 10)
    fun maxRetries(): Int = values.optInt("maxRetries", 3)
    fun sessionTimeoutMillis(): Long = values.optLong("sessionTimeoutMillis", 30 * 60_000L)
    fun connectTimeout(): Int = values.optInt("connectTimeout", 10_000)
    fun readTimeout(): Int = values.optInt("readTimeout", 10_000)
    fun samplingRate(): Float = values.optDouble("samplingRate", 1.0).toFloat()
    fun serverUrl(): String = values.optString("serverUrl")
    fun errorReportingUrl(): String = values.optString("errorReportingUrl")
    fun isEnabled(): Boolean = values.optBoolean("enabled", true)
    fun isSynchronous(): Boolean = values.optBoolean("synchronous")
    fun isBackgroundSendingEnabled(): Boolean = values.optBoolean("backgroundSending")
    fun merchantAccountId(): String? = values.optString("merchantAccountId").ifEmpty { null }

    fun setMerchantAccountId(id: String) {
        values.put("merchantAccountId", id)
    }

    fun setMobileUid(mobileUid: String) {
        values.put("mobileUid", mobileUid)
    }

    /**
     * This config with the given entries laid over it.
     */
    fun with(overrides: JSONObject?): SdkConfig = SdkConfig(this).also { copy ->
        overrides?.keys()?.forEach { copy.values.put(it, overrides.get(it)) }
    }
}
