package cache

import dispatch.TaskDispatcher
import okio.ByteString.Companion.encodeUtf8
import okio.FileSystem
import okio.Path

/**
 * A [Cache] implementation backed by the file system.
 *
 * @param maxSize The maximum size of the cache, in bytes.
 * @param directory The directory where cache files are stored.
 * @param fileSystem The [FileSystem] to use for file operations.
 * @param cleanupDispatcher The dispatcher for background cleanup operations.
 */
class DiskCache internal constructor(
    val maxSize: Long,
    val directory: Path,
    override val fileSystem: FileSystem,
    cleanupDispatcher: TaskDispatcher,
) : Cache {

    /**
     * valueCount = 2 gives every entry two files: index 0 holds metadata and index 1 holds data.
     * The snapshot and editor accessors below depend on that order.
     */
    private val journal = DiskLruCache(
        fileSystem = fileSystem,
        directory = directory,
        dispatcher = cleanupDispatcher,
        maxSize = maxSize,
        appVersion = 1,
        valueCount = 2,
    )

    /**
     * Keys are hashed so that any string becomes 64 lowercase hex characters, which is safe as a
     * file name. Two keys map to the same entry only if their SHA-256 digests collide.
     */
    private fun String.hashKey() = encodeUtf8().sha256().hex()

    /**
     * Retrieves a snapshot of the value for the given [key].
     * @return A [Cache.CacheSnapshot] if the key exists, otherwise null.
     */
    override operator fun get(key: String): Cache.CacheSnapshot? {
        val snapshot = journal[key.hashKey()] ?: return null
        return DiskCacheSnapshot(snapshot)
    }

    /**
     * Opens an editor to modify the cached value for the given [key].
     * @return A [Cache.CacheEditor] to write new data to the cache, or null if no editor could be opened.
     */
    override fun edit(key: String): Cache.CacheEditor? {
        val editor = journal.edit(key.hashKey()) ?: return null
        return DiskCacheEditor(editor)
    }

    private class DiskCacheSnapshot(
        private val snapshot: DiskLruCache.DiskLruCacheSnapshot,
    ) : Cache.CacheSnapshot {
        /**
         * Indices must stay within valueCount; 0 and 1 are the only valid ones.
         */
        override val metadata: Path get() = snapshot.file(0)
        override val data: Path get() = snapshot.file(1)

        override fun openEditor() = snapshot.edit()?.let { DiskCacheEditor(it) }

        override fun close() = snapshot.close()
    }

    private class DiskCacheEditor(
        private val editor: DiskLruCache.DiskLruCacheEditor,
    ) : Cache.CacheEditor {
        override val metadata: Path get() = editor.file(0)
        override val data: Path get() = editor.file(1)

        override fun openSnapshot() = editor.openSnapshot()?.let { DiskCacheSnapshot(it) }

        override fun abort() = editor.abort()
    }

    companion object
}
