/*
 * Adds each item to the shared list unless that same object is already present.
 */
package app.telemetry

import org.json.JSONObject

class ResultCollectJob(private val results: MutableList<JSONObject>) {
    suspend fun run(item: JSONObject) {
        item.toString()
        if (!results.contains(item)) results.add(item)
    }
}
