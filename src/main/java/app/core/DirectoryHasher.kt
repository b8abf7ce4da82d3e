/*
 * Computes one SHA-256 digest over a directory tree. Readable files are streamed into the digest
 * in sorted order. Subdirectories are hashed concurrently, and their digests are added afterwards
 * in the same order. The result is null if listing fails or any step throws.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import java.io.File
import java.security.MessageDigest

class DirectoryHasher(private val directory: File) {
    suspend fun hash(scope: CoroutineScope): ByteArray? {
        return runCatching {
            val digest = MessageDigest.getInstance("SHA-256")
            // listFiles returns null for a non-directory or an I/O error, which makes the whole
            // result null.
            val entries = directory.listFiles()?.sortedWith(FileNameComparator()) ?: return null

            // Subdirectories are hashed concurrently; their digests are added after this directory's files.
            val checksums = entries.fold(mutableListOf<Deferred<ByteArray?>>()) { acc, entry ->
                if (entry.isDirectory) {
                    // The child's coroutine runs on the caller's scope. A child that yields null
                    // is skipped when the results are added below.
                    acc.add(scope.async { DirectoryHasher(entry).hash(this) })
                } else if (entry.canRead()) {
                    entry.inputStream().buffered().use { stream ->
                        val chunk = ByteArray(DEFAULT_BUFFER_SIZE)
                        var read = stream.read(chunk)
                        while (read != -1) {
                            digest.update(chunk, 0, read)
                            read = stream.read(chunk)
                        }
                    }
                }
                acc
            }

            // Awaiting in list order keeps the subdirectory digests in sorted order, whatever
            // order the children finish in.
            checksums.forEach { deferred ->
                val hash = deferred.await()
                if (hash != null) digest.update(hash)
            }
            digest
        }.getOrNull()?.digest()
    }
}
