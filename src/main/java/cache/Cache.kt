package cache

import java.io.Closeable
import okio.FileSystem
import okio.Path

/** A cache of entries on a [fileSystem], each entry a metadata file and a data file. */
interface Cache {

    val fileSystem: FileSystem

    /** The entry for [key], or null if there is none. Close the snapshot when done reading. */
    operator fun get(key: String): CacheSnapshot?

    /** An editor for the entry of [key], or null while another edit or a read holds that entry. */
    fun edit(key: String): CacheEditor?

    interface CacheSnapshot : Closeable {
        val metadata: Path
        val data: Path

        /** Closes this snapshot and opens an editor on its entry. */
        fun openEditor(): CacheEditor?

        override fun close()
    }

    interface CacheEditor {
        val metadata: Path
        val data: Path

        /** Commits the files written and opens a snapshot of the entry. */
        fun openSnapshot(): CacheSnapshot?

        /** Drops the files written, leaving the entry as it was. */
        fun abort()
    }
}
