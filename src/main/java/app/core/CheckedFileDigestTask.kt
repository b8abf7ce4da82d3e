/*
 * Computes one file's digest with the shared FileDigester; the result may be null.
 */
package app.core

import java.io.File

class CheckedFileDigestTask(private val file: File) {

    suspend fun run(): ByteArray? = FileDigester.instance.digest(file)
}
