/*
 * Writes a zip holding one stored entry, either plain or AES-256 encrypted, and reads it back
 * through EncryptedEntryInputStream wrapped in TrackingInputStream. zip4j's HeaderReader and
 * UnzipEngine supply where the entry's data starts and how long it is. readBack can first alter
 * the archive, either by cutting it into two files at the data's end or by flipping one data byte.
 * The tests expect the original bytes back, or their tail after a skip, and expect failures for a
 * wrong password or a corrupted byte.
 */
package alrarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import net.lingala.zip4j.core.HeaderReader;
import net.lingala.zip4j.crypto.AESDecrypter;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipModel;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.unzip.UnzipEngine;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipStreamsTest {
    /**
     * At 62 ASCII bytes the data fills three 16-byte AES blocks and part of a fourth, so the
     * 20-byte reads in readBack cross block boundaries.
     */
    private static final byte[] DATA = "an entry of more than two AES blocks, read back with its check"
            .getBytes(StandardCharsets.UTF_8);

    /**
     * Each test gets a fresh folder for plain.zip or aes.zip, so the in-place changes made by
     * readBack do not carry over.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesAndReadsBackPlainAndAesEntries() throws Exception {
        assertArrayEquals(DATA, readBack(write(null), null, null, 0));
        assertArrayEquals(DATA, readBack(write("secret"), "secret", null, 0));
    }

    @Test
    public void readsAesEntrySplitAtItsDataEndAndAfterASkip() throws Exception {
        assertArrayEquals(DATA, readBack(write("secret"), "secret", "split", 0));
        // Skipping 16 bytes passes exactly one AES block, and everything after it is read byte by
        // byte.
        assertArrayEquals(Arrays.copyOfRange(DATA, 16, DATA.length), readBack(write("secret"), "secret", null, 16));
    }

    @Test
    public void refusesWrongPasswordAndCorruptedByte() throws Exception {
        // The corrupt change writes into this file, so the wrong-password case runs first while
        // the archive is still intact.
        File zip = write("secret");
        try {
            readBack(zip, "guess", null, 0);
            fail("wrong password accepted");
        } catch (ZipException expected) {
            assertTrue(expected.getMessage().contains("Wrong Password"));
        }
        try {
            readBack(zip, "secret", "corrupt", 0);
            fail("corrupted entry accepted");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("invalid CRC (MAC)"));
        }
    }

    private File write(String password) throws Exception {
        ZipParameters params = new ZipParameters();
        // Stored data is not compressed, so the entry's compressed size is the data plus any AES
        // overhead, and readBack's length arithmetic depends on that.
        params.setCompressionMethod(Zip4jConstants.COMP_STORE);
        // The entry's bytes come from write calls rather than a file, which is why putNextEntry
        // gets a null File and the name is set here.
        params.setSourceExternalStream(true);
        params.setFileNameInZip("a.txt");
        if (password != null) {
            params.setEncryptFiles(true);
            params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
            params.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
            params.setPassword(password);
        }
        File zip = new File(tmp.getRoot(), (password == null ? "plain" : "aes") + ".zip");
        try (ChecksumOutputStream out = new ChecksumOutputStream(new FileOutputStream(zip), null)) {
            out.putNextEntry(null, params);
            // Writing the first byte alone and the rest in one call goes through both write paths,
            // and the rest is passed as a copy so that in-place encryption leaves DATA intact for
            // the comparisons.
            out.write(DATA[0]);
            out.write(Arrays.copyOfRange(DATA, 1, DATA.length)); // AES encrypts the buffer in place
            out.closeEntry();
            out.finish();
        }
        return zip;
    }

    /**
     * Reads the one entry through the streams as zip4j's UnzipEngine lays them out: in chunks, or
     * byte by byte after skipping some bytes. change "corrupt" flips a data byte, "split" ends the
     * first part of a split archive right after the data, so its check bytes open the next part.
     */
    private static byte[] readBack(File zip, String password, String change, int skip) throws Exception {
        ZipModel model;
        try (RandomAccessFile file = new RandomAccessFile(zip, "r")) {
            model = new HeaderReader(file).readAllHeaders();
        }
        model.setZipFile(zip.getPath());
        // The archive has only the one entry.
        FileHeader header = (FileHeader) model.getCentralDirectory().getFileHeaders().get(0);
        if (password != null) header.setPassword(password.toCharArray());
        UnzipEngine engine = new UnzipEngine(model, header);
        engine.getInputStream().close(true); // reads the local header and sets up the decrypter
        // This is where the entry's data area begins, after its local header.
        long start = engine.getLocalFileHeader().getOffsetStartOfData();
        long length = header.getCompressedSize();
        // An AES data area starts with a salt and a password verifier and ends with a 10-byte
        // check, so start moves past the first two and length drops all three. For example, with a
        // 16-byte salt and a 2-byte verifier the compressed size is 16+2+62+10=90, which leaves
        // start+18 and 62 bytes of ciphertext.
        if (engine.getDecrypter() instanceof AESDecrypter) {
            AESDecrypter aes = (AESDecrypter) engine.getDecrypter();
            start += aes.getSaltLength() + aes.getPasswordVerifierLength();
            length -= aes.getSaltLength() + aes.getPasswordVerifierLength() + 10;
        }
        // Everything from the end of the ciphertext onward, including the check bytes, moves to
        // next.zip. The model then names that file and is marked split, so the check bytes have to
        // be fetched from the second file.
        if ("split".equals(change)) {
            byte[] all = Files.readAllBytes(zip.toPath());
            File next = new File(zip.getParent(), "next.zip");
            Files.write(next.toPath(), Arrays.copyOfRange(all, (int) (start + length), all.length));
            Files.write(zip.toPath(), Arrays.copyOf(all, (int) (start + length)));
            model.setZipFile(next.getPath());
            model.setSplitArchive(true);
        }
        // The file is opened for writing so that the corrupt change can write to it, and it is
        // handed to the entry stream still open.
        RandomAccessFile file = new RandomAccessFile(zip, "rw");
        if ("corrupt".equals(change)) {
            // Byte 20 lies inside the 62 data bytes, so flipping its lowest bit alters the data
            // but not the trailing check.
            file.seek(start + 20);
            int b = file.read();
            file.seek(start + 20);
            file.write(b ^ 1);
        }
        file.seek(start);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (TrackingInputStream in = new TrackingInputStream(new EncryptedEntryInputStream(file, start, length, engine))) {
            // Once the byte loop reaches the end, the chunked loop below reads again and must get
            // -1 at once.
            if (skip > 0) {
                assertEquals(skip, in.skip(skip));
                for (int b; (b = in.read()) != -1; ) out.write(b);
            }
            // A 20-byte buffer is not a multiple of the 16-byte AES block, so chunk edges and
            // block edges do not line up.
            byte[] buf = new byte[20];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
