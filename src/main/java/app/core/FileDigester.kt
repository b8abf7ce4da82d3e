package app.core

import kotlinx.coroutines.coroutineScope
import java.io.File

class FileDigester {
    /**
     * SHA-256 of a directory tree (see DirectoryHasher); null for an unreadable or plain file.
     */
    suspend fun digest(file: File): ByteArray? = coroutineScope { DirectoryHasher(file).hash(this) }

    companion object {
        val instance = FileDigester()
    }
}
