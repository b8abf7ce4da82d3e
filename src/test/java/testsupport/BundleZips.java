/*
 * Builds in memory a hot-update zip with config.json first, then the bundle file, whose bytes are
 * "// " plus the version. config.json names that file, gives the lowercase hex MD5 of exactly
 * those bytes, and states the version, so a checksum check on the unpacked bundle passes.
 */
package testsupport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A hot-update zip as the update server serves it: the bundle file and its config.json. */
public final class BundleZips {
    public static byte[] zip(String fileName, String version) throws IOException, NoSuchAlgorithmException {
        byte[] js = ("// " + version).getBytes(StandardCharsets.UTF_8);
        StringBuilder md5 = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits; Formatter treats a negative byte as
        // unsigned, so the 16 bytes give 32 characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(js)) md5.append(String.format("%02x", b));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("config.json"));
            out.write(("{\"fileName\":\"" + fileName + "\",\"md5\":\"" + md5 + "\",\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry(fileName));
            out.write(js);
        }
        return bytes.toByteArray();
    }
}
