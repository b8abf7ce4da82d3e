package app.upload

/**
 * contentLength is -1 when the body's size is unknown, so progress ratios need a guard.
 */
fun interface ProgressListener {

    /**
     * Called after each write to the sink to report the request's current progress.
     * @param totalBytesWritten A long value containing the number of bytes of content that were written to the sink so far
     * @param contentLength A long value containing the number of bytes for the content
     */
    fun onProgress(totalBytesWritten: Long, contentLength: Long)
}
