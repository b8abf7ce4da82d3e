/*
 * Wraps an OkHttp request body so that writing it reports progress: length and type come from the
 * wrapped body, and writeTo routes its bytes through a ProgressSink that calls the listener.
 */
package app.upload

import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.buffer

class ProgressRequestBody(private val requestBody: RequestBody, private val progressListener: ProgressListener) : RequestBody() {

    @Throws(IOException::class)
    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val bufferedSink = ProgressSink(sink, this, progressListener).buffer()
        requestBody.writeTo(bufferedSink)
        // Flushing pushes the last buffered bytes through ProgressSink, so the final callback
        // reaches the full total.
        bufferedSink.flush()
    }
}
