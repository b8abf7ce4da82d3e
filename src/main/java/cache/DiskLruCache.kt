package cache

import dispatch.TaskDispatcher
import java.io.Closeable
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okio.BufferedSink
import okio.FileSystem
import okio.Path
import okio.buffer

/**
 * Keeps [valueCount] files for each key in [directory], at most [maxSize] bytes in all: past that
 * the least recently used entries are evicted on [dispatcher].
 *
 * The journal file lists what happened to each key: DIRTY when an edit starts, CLEAN with the
 * files' sizes when it is committed or aborted, REMOVE when the entry goes and READ when it is
 * read, so the entries and their order survive a reopen. A journal written for another
 * [appVersion] or [valueCount] empties the cache. An edit writes temporary files, which take the
 * entry's place only when committed.
 */
class DiskLruCache(
    private val fileSystem: FileSystem,
    private val directory: Path,
    dispatcher: TaskDispatcher,
    private val maxSize: Long,
    private val appVersion: Int,
    private val valueCount: Int,
) {
    private val journalFile = directory / JOURNAL_FILE
    private val journalFileTmp = directory / JOURNAL_FILE_TMP
    private val lruEntries = LinkedHashMap<String, Entry>(0, 0.75f, true)
    private val cleanupScope = CoroutineScope(SupervisorJob() + dispatcher)
    private var journalWriter: BufferedSink? = null
    private var journalLines = 0
    private var size = 0L
    private var initialized = false

    @Synchronized
    operator fun get(key: String): DiskLruCacheSnapshot? {
        initialize()
        val entry = lruEntries[key] ?: return null
        if (!entry.readable) return null
        entry.lockingSnapshotCount++
        writeJournalLine("$READ $key")
        return DiskLruCacheSnapshot(entry)
    }

    @Synchronized
    fun edit(key: String): DiskLruCacheEditor? {
        initialize()
        var entry = lruEntries[key]
        if (entry != null && (entry.currentEditor != null || entry.lockingSnapshotCount != 0)) {
            return null
        }
        writeJournalLine("$DIRTY $key")
        if (entry == null) {
            entry = Entry(key)
            lruEntries[key] = entry
        }
        return DiskLruCacheEditor(entry).also { entry.currentEditor = it }
    }

    private fun initialize() {
        if (initialized) return
        fileSystem.createDirectories(directory)
        if (fileSystem.exists(journalFile)) {
            try {
                readJournal()
            } catch (e: IOException) {
                lruEntries.clear()
                size = 0
                fileSystem.deleteRecursively(directory)
                fileSystem.createDirectories(directory)
            }
        }
        writeJournal()
        initialized = true
    }

    private fun readJournal() {
        fileSystem.read(journalFile) {
            val header = List(5) { readUtf8LineStrict() }
            if (header != listOf(MAGIC, VERSION, appVersion.toString(), valueCount.toString(), "")) {
                throw IOException("unexpected journal header: $header")
            }
            while (true) {
                val parts = (readUtf8Line() ?: break).split(' ')
                val key = parts.getOrNull(1) ?: throw IOException("unexpected journal line: $parts")
                when {
                    parts[0] == CLEAN && parts.size == 2 + valueCount -> {
                        val entry = lruEntries.getOrPut(key) { Entry(key) }
                        entry.readable = true
                        entry.currentEditor = null
                        for (i in 0 until valueCount) entry.lengths[i] = parts[2 + i].toLong()
                    }
                    parts[0] == DIRTY -> {
                        val entry = lruEntries.getOrPut(key) { Entry(key) }
                        entry.currentEditor = DiskLruCacheEditor(entry)
                    }
                    parts[0] == REMOVE -> lruEntries.remove(key)
                    parts[0] == READ -> lruEntries[key]
                    else -> throw IOException("unexpected journal line: $parts")
                }
            }
        }
        // An edit that was never committed or aborted leaves only its files: they go.
        val iterator = lruEntries.values.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.currentEditor == null) {
                size += entry.lengths.sum()
            } else {
                entry.deleteFiles()
                iterator.remove()
            }
        }
    }

    /** Writes a journal that holds only the current entries, in their order. */
    private fun writeJournal() {
        journalWriter?.close()
        fileSystem.write(journalFileTmp) {
            writeUtf8("$MAGIC\n$VERSION\n$appVersion\n$valueCount\n\n")
            for (entry in lruEntries.values) {
                if (entry.currentEditor != null) {
                    writeUtf8("$DIRTY ${entry.key}\n")
                } else {
                    writeUtf8("$CLEAN ${entry.key}${entry.lengths.joinToString("") { " $it" }}\n")
                }
            }
        }
        fileSystem.atomicMove(journalFileTmp, journalFile)
        journalWriter = fileSystem.appendingSink(journalFile).buffer()
        journalLines = 0
    }

    private fun writeJournalLine(line: String) {
        journalWriter!!.writeUtf8(line).writeByte('\n'.code).flush()
        journalLines++
    }

    private fun completeEdit(editor: DiskLruCacheEditor, success: Boolean) {
        val entry = editor.entry
        for (i in 0 until valueCount) {
            val dirty = entry.dirtyFiles[i]
            val clean = entry.cleanFiles[i]
            if (!success) {
                fileSystem.delete(dirty)
                continue
            }
            if (fileSystem.exists(dirty)) {
                fileSystem.atomicMove(dirty, clean)
            } else if (!fileSystem.exists(clean)) {
                fileSystem.write(clean) {}
            }
            val length = fileSystem.metadata(clean).size ?: 0L
            size += length - entry.lengths[i]
            entry.lengths[i] = length
        }
        entry.currentEditor = null
        if (entry.readable || success) {
            entry.readable = true
            writeJournalLine("$CLEAN ${entry.key}${entry.lengths.joinToString("") { " $it" }}")
        } else {
            lruEntries.remove(entry.key)
            writeJournalLine("$REMOVE ${entry.key}")
        }
        if (size > maxSize || journalLines >= REBUILD_LINES) {
            cleanupScope.launch {
                synchronized(this@DiskLruCache) {
                    trimToSize()
                    if (journalLines >= REBUILD_LINES) writeJournal()
                }
            }
        }
    }

    /** Evicts the least recently used entries that no one reads or edits until [size] fits. */
    private fun trimToSize() {
        while (size > maxSize) {
            val entry = lruEntries.values.firstOrNull {
                it.currentEditor == null && it.lockingSnapshotCount == 0
            } ?: return
            entry.deleteFiles()
            size -= entry.lengths.sum()
            lruEntries.remove(entry.key)
            writeJournalLine("$REMOVE ${entry.key}")
        }
    }

    internal inner class Entry(val key: String) {
        val lengths = LongArray(valueCount)
        val cleanFiles = List(valueCount) { directory / "$key.$it" }
        val dirtyFiles = List(valueCount) { directory / "$key.$it.tmp" }
        var readable = false
        var currentEditor: DiskLruCacheEditor? = null
        var lockingSnapshotCount = 0

        fun deleteFiles() {
            for (i in 0 until valueCount) {
                fileSystem.delete(cleanFiles[i])
                fileSystem.delete(dirtyFiles[i])
            }
        }
    }

    /** A read of an entry: its files stay in place until [close]. */
    inner class DiskLruCacheSnapshot internal constructor(private val entry: Entry) : Closeable {
        private var closed = false

        fun file(index: Int): Path {
            check(!closed) { "snapshot is closed" }
            return entry.cleanFiles[index]
        }

        override fun close() {
            synchronized(this@DiskLruCache) {
                if (!closed) {
                    closed = true
                    entry.lockingSnapshotCount--
                }
            }
        }

        /** Closes this snapshot and opens an editor on its entry. */
        fun edit(): DiskLruCacheEditor? = synchronized(this@DiskLruCache) {
            close()
            edit(entry.key)
        }
    }

    /** An edit of an entry: write the files at [file], then [openSnapshot] commits and [abort] drops them. */
    inner class DiskLruCacheEditor internal constructor(internal val entry: Entry) {
        private var closed = false

        fun file(index: Int): Path {
            check(!closed) { "editor is closed" }
            return entry.dirtyFiles[index]
        }

        /** Commits and returns a snapshot of the entry. */
        fun openSnapshot(): DiskLruCacheSnapshot? = synchronized(this@DiskLruCache) {
            complete(true)
            get(entry.key)
        }

        fun abort() = complete(false)

        private fun complete(success: Boolean) = synchronized(this@DiskLruCache) {
            check(!closed) { "editor is closed" }
            closed = true
            completeEdit(this, success)
        }
    }

    private companion object {
        const val JOURNAL_FILE = "journal"
        const val JOURNAL_FILE_TMP = "journal.tmp"
        const val MAGIC = "libcore.io.DiskLruCache"
        const val VERSION = "1"
        const val CLEAN = "CLEAN"
        const val DIRTY = "DIRTY"
        const val REMOVE = "REMOVE"
        const val READ = "READ"
        const val REBUILD_LINES = 2000
    }
}
