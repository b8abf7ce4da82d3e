/*
 * Streams an HTTP response body into a file one buffer at a time, reporting progress after each
 * chunk and polling cancelCheck before each read. It returns true only when the whole body was
 * written. A non-200 status or a cancellation returns false, and I/O errors propagate as
 * exceptions.
 */
package download

import logger.Logger
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * HTTP 下载到文件，报告进度（比例、已下载字节、总字节），每读一块前检查是否取消
 */
class Downloader {
    private val tag = "Downloader"

    fun download(url: String, file: File, callback: (Float, Long, Long) -> Unit, cancelCheck: () -> Boolean): Boolean {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                Logger.warn(tag, "下载失败 HTTP ${connection.responseCode}: $url")
                return false
            }
            // -1 when the server sends no length; progress then stays 0 until the end.
            val total = connection.contentLengthLong
            // The result of mkdirs is ignored; if the directory can't be made, the failure
            // surfaces when outputStream opens the file.
            file.parentFile?.mkdirs()
            var downloaded = 0L
            connection.inputStream.use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        // On cancel the partly written file is left in place, and the finally
                        // block still disconnects.
                        if (cancelCheck()) return false
                        val read = input.read(buffer)
                        if (read == -1) break
                        output.write(buffer, 0, read)
                        downloaded += read
                        callback(if (total > 0) downloaded.toFloat() / total else 0f, downloaded, total)
                    }
                }
            }
            return true
        } finally {
            connection.disconnect()
        }
    }
}
