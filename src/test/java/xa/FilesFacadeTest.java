/*
 * Drives FilesFacade's file helpers in a temporary folder: text and byte I/O, name parts, copying,
 * walking and recursive deletion. Where a call ends in an int and a null, the test expects each
 * set bit to swap one argument for its default, with bit 0 for the argument right after the file.
 */
package xa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import kotlin.io.FileAlreadyExistsException;
import kotlin.io.FileWalkDirection;
import kotlin.sequences.SequencesKt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesFacadeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesReadsWalksCopiesAndDeletes() throws Exception {
        File dir = FilesFacade.resolve(tmp.getRoot(), "data");
        assertTrue(dir.mkdir());
        File notes = FilesFacade.resolve(dir, "notes.txt");
        // This write and the next read both take the default charset, so the accented line comes
        // back unchanged.
        FilesFacade.writeText(notes, "zwei\nlines é", null, 2, null);
        assertEquals(Arrays.asList("zwei", "lines é"), FilesFacade.readLines(notes, null, 1, null));
        FilesFacade.writeText(notes, "latin é", StandardCharsets.ISO_8859_1);
        // ISO-8859-1 stores one byte per character, so the seven characters take seven bytes.
        assertEquals(7, notes.length());
        assertEquals("latin é", FilesFacade.readText(notes, StandardCharsets.ISO_8859_1, 0, null));
        File bin = FilesFacade.resolve(dir, "a.bin");
        FilesFacade.writeBytes(bin, new byte[] {1, 2, 3});
        assertEquals("bin", FilesFacade.getExtension(bin));
        assertEquals("notes", FilesFacade.getNameWithoutExtension(notes));

        File copy = FilesFacade.copyTo(notes, FilesFacade.resolve(tmp.getRoot(), "copy.txt"), false, 0, 6, null);
        assertEquals("latin é", FilesFacade.readText(copy, StandardCharsets.ISO_8859_1, 0, null));
        try {
            // The 6 sets the bits for the overwrite flag and the buffer size, so the true passed
            // here is not used and the existing copy is kept.
            FilesFacade.copyTo(bin, copy, true, 0, 6, null);
            throw new AssertionError("copied over an existing file");
        } catch (FileAlreadyExistsException expected) {
        }
        FilesFacade.copyTo(bin, copy, true, 4, 0, null);
        assertEquals(3, copy.length());

        // The 1 replaces the direction with its default, so despite BOTTOM_UP this walk yields dir
        // first.
        List<File> topDown = SequencesKt.toList(FilesFacade.walk(dir, FileWalkDirection.BOTTOM_UP, 1, null));
        assertEquals(dir, topDown.get(0));
        List<File> bottomUp = SequencesKt.toList(FilesFacade.walk(dir, FileWalkDirection.BOTTOM_UP, 0, null));
        assertEquals(dir, bottomUp.get(2));
        // The five entries are the root, data, its two files and copy.txt.
        assertEquals(5, SequencesKt.toList(FilesFacade.walkTopDown(tmp.getRoot())).size());

        assertTrue(FilesFacade.deleteRecursively(dir));
        assertFalse(dir.exists());
    }
}
