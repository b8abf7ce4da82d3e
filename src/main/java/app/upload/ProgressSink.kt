/*
 * Counts the bytes written through to the delegate sink and reports the running total, with the
 * body's length, after each write.
 */
package app.upload

import java.io.IOException
import okhttp3.RequestBody
import okio.Buffer
import okio.ForwardingSink
import okio.Sink

internal class ProgressSink(delegate: Sink, private val requestBody: RequestBody, private val progressListener: ProgressListener) : ForwardingSink(delegate) {

    private var totalBytesWritten: Long = 0L

    @Throws(IOException::class)
    override fun write(source: Buffer, byteCount: Long) {
        // The delegate write comes first, so a failing write throws before the count changes or
        // the listener is called.
        super.write(source, byteCount)
        totalBytesWritten += byteCount

        progressListener.onProgress(totalBytesWritten, requestBody.contentLength())
    }
}
