/*
 * Builds and sends the SDK's event bodies and analytics calls through one NetworkHelper; failures
 * are only logged, never retried here.
 */
package app.telemetry

import app.core.Logger
import app.request.JsonRequest
import app.request.StringRequest
import app.requests.RequestEvent
import app.tls.HeaderUtils
import app.tls.NetworkConfiguration
import app.tls.NetworkHelper
import app.tls.SslConfiguration
import org.json.JSONObject
import java.util.Locale

/**
 * Sends the SDK's events and analytics calls to its server.
 */
internal class ApiClient {
    /**
     * Read once at construction, falling back to 10000 ms without a config, and used for both
     * connect and read timeouts.
     */
    val timeout: Int = SdkClient.instance.getSdkConfigSafe()?.connectTimeout() ?: 10_000
    private val network = NetworkHelper(NetworkConfiguration(connectTimeoutMillis = timeout, readTimeoutMillis = timeout), SslConfiguration { null })

    fun sendRequest(request: RequestEvent) {
        // Fire-and-forget: the response is ignored and only an error is logged.
        network.send(StringRequest(request.url) { _, result -> result.error?.let { Logger.warn("ForterClient", "analytics call failed", it) } })
    }

    /**
     * With no config, org.json's put of null leaves out siteId, mobileUid and merchantAccountId; a
     * non-BaseEvent leaves out data.
     */
    fun buildBody(event: Event): JSONObject {
        val config = SdkClient.instance.getSdkConfigSafe()
        return JSONObject()
            .put("type", event.type.key)
            .put("siteId", config?.siteId())
            .put("mobileUid", config?.mobileUid())
            .put("merchantAccountId", config?.merchantAccountId())
            .put("timestamp", System.currentTimeMillis())
            .put("data", (event as? BaseEvent)?.payload)
    }

    /**
     * siteId comes from the body, so a body without one sends an empty x-siteid.
     */
    fun buildHeaders(body: JSONObject): Map<String, String> =
        HeaderUtils.toHeaders(mapOf("x-siteid" to body.optString("siteId"), "x-auth-token" to SessionToken.info.authToken))

    fun post(name: String, url: String, body: JSONObject, headers: Map<String, String>?) {
        // The name is put into the caller's body object itself, not a copy.
        val request = JsonRequest(url, body.put("name", name)) { _, result ->
            result.error?.let { Logger.warn("ForterClient", "sending $name failed", it) }
        }
        headers?.let { request.setHeaders(it) }
        network.send(request)
    }

    fun logTrack(event: TrackEvent) {
        val body = buildBody(event)
        post(event.type.key, baseUrl + "/" + ApiVersions.nameOf(2).lowercase(Locale.getDefault()), body, buildHeaders(body))
    }

    companion object {
        fun isEmpty(value: String?): Boolean = value.isNullOrEmpty()

        /**
         * Empty until set, which yields relative URLs like "/v2".
         */
        @Volatile
        var baseUrl = ""

        @Volatile
        var errorUrl = ""
    }
}

object ApiVersions {
    fun nameOf(version: Int): String = "V$version"
}
