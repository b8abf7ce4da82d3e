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
        File dir = FilesFacade.z(tmp.getRoot(), "data");
        assertTrue(dir.mkdir());
        File notes = FilesFacade.z(dir, "notes.txt");
        FilesFacade.n(notes, "zwei\nlines é", null, 2, null);
        assertEquals(Arrays.asList("zwei", "lines é"), FilesFacade.i(notes, null, 1, null));
        FilesFacade.m(notes, "latin é", StandardCharsets.ISO_8859_1);
        assertEquals(7, notes.length());
        assertEquals("latin é", FilesFacade.l(notes, StandardCharsets.ISO_8859_1, 0, null));
        File bin = FilesFacade.z(dir, "a.bin");
        FilesFacade.d(bin, new byte[] {1, 2, 3});
        assertEquals("bin", FilesFacade.w(bin));
        assertEquals("notes", FilesFacade.x(notes));

        File copy = FilesFacade.u(notes, FilesFacade.z(tmp.getRoot(), "copy.txt"), false, 0, 6, null);
        assertEquals("latin é", FilesFacade.l(copy, StandardCharsets.ISO_8859_1, 0, null));
        try {
            FilesFacade.u(bin, copy, true, 0, 6, null);
            throw new AssertionError("copied over an existing file");
        } catch (FileAlreadyExistsException expected) {
        }
        FilesFacade.u(bin, copy, true, 4, 0, null);
        assertEquals(3, copy.length());

        List<File> topDown = SequencesKt.toList(FilesFacade.q(dir, FileWalkDirection.BOTTOM_UP, 1, null));
        assertEquals(dir, topDown.get(0));
        List<File> bottomUp = SequencesKt.toList(FilesFacade.q(dir, FileWalkDirection.BOTTOM_UP, 0, null));
        assertEquals(dir, bottomUp.get(2));
        assertEquals(5, SequencesKt.toList(FilesFacade.s(tmp.getRoot())).size());

        assertTrue(FilesFacade.v(dir));
        assertFalse(dir.exists());
    }
}
