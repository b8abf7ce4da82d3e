/*
 * Feeds the digests of the existing directories among the given paths into one MessageDigest. The
 * digests are computed concurrently but folded in path order.
 */
package app.core

import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class DirectoryDigestTask(
    private val paths: Array<String>,
    private val digest: MessageDigest
) {

    suspend fun CoroutineScope.run() {
        val deferreds = paths.toList()
            .mapNotNull { path ->
                val file = File(path)
                if (file.exists() && file.isDirectory) {
                    async { FileDigester.instance.digest(file) }
                } else null
            }
        // Awaiting in list order keeps the update order fixed whatever order the jobs finish in,
        // and null digests are skipped.
        deferreds.forEach { deferred ->
            deferred.await()?.let { digest.update(it) }
        }
    }
}
