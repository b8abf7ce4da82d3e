/*
 * HTTP requests as method, URL, headers and optional body, with a callback receiving the response;
 * GET sends no body, POST sends serialized JSON.
 */
package app.request

import app.tls.ResponseListener
import org.json.JSONObject

/**
 * A request NetworkHelper sends; its response goes to callback.
 */
abstract class ApiRequest(val url: String, val method: String, val callback: ResponseListener) {
    val headers: MutableMap<String, String> = mutableMapOf()

    fun setHeaders(headers: Map<String, String>) {
        // Replaces, rather than merges, any headers set earlier.
        this.headers.clear()
        this.headers.putAll(headers)
    }

    open fun body(): ByteArray? = null
}

class StringRequest(url: String, callback: ResponseListener) : ApiRequest(url, "GET", callback)

class JsonRequest(url: String, private val payload: JSONObject, callback: ResponseListener) :
    ApiRequest(url, "POST", callback) {
    /**
     * The JSON text is encoded as UTF-8, the default of toByteArray.
     */
    override fun body(): ByteArray = payload.toString().toByteArray()
}
