/*
 * Checks that the disk cache's entries persist, that aborted edits leave no trace, and that
 * entries are evicted by size, all in a temporary folder. The write helper fills an editor's
 * metadata and data files. The read helper joins an entry's two files as "metadata|data" and
 * closes the snapshot afterwards. An edit is finished with openSnapshot, while abort leaves
 * whatever was there before.
 */
package cache

import kotlinx.coroutines.Dispatchers
import okio.Path.Companion.toOkioPath
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import okio.FileSystem

class DiskCacheTest {
    @get:Rule
    val folder = TemporaryFolder()

    private fun open(maxSize: Long) =
        DiskCache(maxSize, folder.root.toOkioPath(), FileSystem.SYSTEM, Dispatchers.Unconfined)

    private fun Cache.CacheEditor.write(metadata: String, data: String) = apply {
        FileSystem.SYSTEM.write(this.metadata) { writeUtf8(metadata) }
        FileSystem.SYSTEM.write(this.data) { writeUtf8(data) }
    }

    private fun Cache.read(key: String) = get(key)?.use {
        FileSystem.SYSTEM.read(it.metadata) { readUtf8() } + "|" + FileSystem.SYSTEM.read(it.data) { readUtf8() }
    }

    @Test
    fun entryOutlivesReopenAndAnAbortedEditLeavesIt() {
        // The cache is reopened from the same folder just below, so this entry must be on disk
        // once the snapshot is closed.
        open(1000).edit("https://example.test/a")!!.write("meta", "alpha").openSnapshot()!!.close()

        val cache = open(1000)
        assertEquals("meta|alpha", cache.read("https://example.test/a"))
        cache["https://example.test/a"]!!.openEditor()!!.write("new", "beta").abort()
        assertEquals("meta|alpha", cache.read("https://example.test/a"))
        cache.edit("b")!!.write("m", "never").abort()
        assertNull(cache["b"])
    }

    @Test
    fun leastRecentlyUsedEntryGoesPastMaxSize() {
        val cache = open(maxSize = 25)
        // Each entry is 1 byte of metadata plus 10 of data, 11 bytes in all. Two entries make 22
        // and fit in 25, but a third makes 33 and forces one out.
        for (key in listOf("a", "b")) cache.edit(key)!!.write("m", "0123456789").openSnapshot()!!.close()
        // Reading a makes it more recently used, so b is the one evicted when c arrives.
        cache.read("a")
        cache.edit("c")!!.write("m", "0123456789").openSnapshot()!!.close()

        assertNull(cache["b"])
        assertEquals("m|0123456789", cache.read("a"))
        assertEquals("m|0123456789", cache.read("c"))
    }
}
