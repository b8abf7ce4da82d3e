package app.core

import org.json.JSONObject

/**
 * Which data the SDK may collect, from the remote configuration's settings: "collect" names the
 * keys events may carry, "features" the device attributes, each as key to priority. A listed key is
 * allowed; one of priority "high" is also among highPriorityKeys. SdkSettings() takes the settings
 * last received.
 */
class SdkSettings(val config: JSONObject = current) {
    val configLazy: Lazy<KeyPolicy> = lazy { KeyPolicy(config.optJSONObject("collect")) }
    val featureFlags: Lazy<KeyPolicy> = lazy { KeyPolicy(config.optJSONObject("features")) }

    class KeyPolicy(private val keys: JSONObject?) {
        fun isAllowed(key: String): Boolean = keys?.has(key) == true

        val highPriorityKeys: Set<String>
            get() = keys?.keys()?.asSequence()?.filter { keys.optString(it) == "high" }?.toSet().orEmpty()
    }

    companion object {
        /**
         * The settings of the last remote configuration; none until one arrives.
         */
        @Volatile
        var current = JSONObject()
    }
}
