/*
 * Builds two-level trees in a temporary folder and checks that CheckedFileDigestTask gives equal
 * digests for equal contents under different root names, and a different digest once one nested
 * file changes.
 */
package app.core

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class DirectoryHashTest {
    @get:Rule
    val folder = TemporaryFolder()

    private fun tree(name: String, nested: String): File = folder.newFolder(name).also { root ->
        File(root, "a.txt").writeText("alpha")
        File(root, "sub").mkdir()
        File(root, "sub/b.txt").writeText(nested)
    }

    /**
     * The !! fails the test if the task returns null.
     */
    private fun digest(dir: File) = runBlocking { CheckedFileDigestTask(dir).run() }!!

    @Test
    fun sameTreeSameDigestChangedFileAnother() {
        val first = digest(tree("one", "beta"))
        assertArrayEquals(first, digest(tree("two", "beta")))
        assertFalse(first.contentEquals(digest(tree("three", "gamma"))))
    }
}
