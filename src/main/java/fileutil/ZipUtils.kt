/*
 * Extracts every entry of a ZIP archive into a directory and reports progress after each entry.
 * unzip walks the entries in order, and extractEntry rejects any entry whose resolved path leaves
 * the destination before writing it. Any exception stops extraction and yields false, leaving
 * files that were already written.
 */
package fileutil

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Collections
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/**
 * ZIP 解压工具类
 */
object ZipUtils {

    private fun copyStream(input: InputStream, output: FileOutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE) {
        val buffer = ByteArray(bufferSize)
        while (true) {
            val read = input.read(buffer)
            // Stops at end of stream; neither stream is closed here, since callers own them.
            if (read == -1) return
            output.write(buffer, 0, read)
        }
    }

    /**
     * 解压 ZIP 文件到目标目录
     * @param zipFile ZIP 文件
     * @param destDir 目标目录
     * @param onProgress 解压进度回调
     * @return 是否成功
     */
    fun unzip(zipFile: File, destDir: File, onProgress: ((Float) -> Unit)?): Boolean {
        if (!zipFile.exists() || !zipFile.isFile) {
            return false
        }

        if (!destDir.exists()) {
            destDir.mkdirs()
        }

        return try {
            ZipFile(zipFile).use { input ->
                val entries = Collections.list(input.entries())
                val totalEntries = entries.size
                var entriesProcessed = 0

                for (entry in entries) {
                    extractEntry(input, entry, destDir)
                    entriesProcessed++

                    val progress = entriesProcessed.toFloat() / totalEntries
                    onProgress?.invoke(progress)
                }
            }

            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun extractEntry(zipFile: ZipFile, entry: ZipEntry, destDir: File) {
        val filename = File(destDir, entry.name)

        // 防止 Zip Slip 漏洞
        val canonicalFilename = filename.canonicalPath
        val canonicalDestDir = destDir.canonicalPath
        // With destDir /data/out, the entry "../x.txt" resolves to /data/x.txt and is rejected;
        // appending the separator also keeps /data/out2 from matching the /data/out prefix.
        if (canonicalFilename != canonicalDestDir &&
            !canonicalFilename.startsWith(canonicalDestDir + File.separator)
        ) {
            throw java.io.IOException("Entry is outside of the target dir: ${entry.name}")
        }

        if (entry.isDirectory) {
            filename.mkdirs()
        } else {
            // 确保父目录存在
            filename.parentFile?.mkdirs()

            // The parent directories are created first, because a file entry may appear without
            // its own directory entry.
            zipFile.getInputStream(entry).use { input ->
                FileOutputStream(filename).use { output ->
                    copyStream(input, output)
                }
            }
        }
    }
}
