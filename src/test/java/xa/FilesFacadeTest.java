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
        File dir = h_2.z(tmp.getRoot(), "data");
        assertTrue(dir.mkdir());
        File notes = h_2.z(dir, "notes.txt");
        h_2.n(notes, "zwei\nlines é", null, 2, null);
        assertEquals(Arrays.asList("zwei", "lines é"), h_2.i(notes, null, 1, null));
        h_2.m(notes, "latin é", StandardCharsets.ISO_8859_1);
        assertEquals(7, notes.length());
        assertEquals("latin é", h_2.l(notes, StandardCharsets.ISO_8859_1, 0, null));
        File bin = h_2.z(dir, "a.bin");
        h_2.d(bin, new byte[] {1, 2, 3});
        assertEquals("bin", h_2.w(bin));
        assertEquals("notes", h_2.x(notes));

        File copy = h_2.u(notes, h_2.z(tmp.getRoot(), "copy.txt"), false, 0, 6, null);
        assertEquals("latin é", h_2.l(copy, StandardCharsets.ISO_8859_1, 0, null));
        try {
            h_2.u(bin, copy, true, 0, 6, null);
            throw new AssertionError("copied over an existing file");
        } catch (FileAlreadyExistsException expected) {
        }
        h_2.u(bin, copy, true, 4, 0, null);
        assertEquals(3, copy.length());

        List<File> topDown = SequencesKt.toList(h_2.q(dir, FileWalkDirection.BOTTOM_UP, 1, null));
        assertEquals(dir, topDown.get(0));
        List<File> bottomUp = SequencesKt.toList(h_2.q(dir, FileWalkDirection.BOTTOM_UP, 0, null));
        assertEquals(dir, bottomUp.get(2));
        assertEquals(5, SequencesKt.toList(h_2.s(tmp.getRoot())).size());

        assertTrue(h_2.v(dir));
        assertFalse(dir.exists());
    }
}
