package xa;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/**
 * The read and write part of the kotlin.io.FilesKt facade (the stdlib's package-private
 * FilesKt__FileReadWriteKt), handing on to the public FilesKt. In the $default forms a set bit of
 * the mask means the argument is left out and takes its default.
 */
class FileReadWrite {
    static void writeBytes(File file, byte[] bs) throws FileNotFoundException {
        FilesKt.writeBytes(file, bs);
    }

    static List<String> readLines(File file, Charset charset, int mask, Object o) throws FileNotFoundException {
        return FilesKt.readLines(file, (mask & 1) != 0 ? Charsets.UTF_8 : charset);
    }

    static String readText(File file, Charset charset, int mask, Object o) throws IOException {
        return FilesKt.readText(file, (mask & 1) != 0 ? Charsets.UTF_8 : charset);
    }

    static void writeText(File file, String s, Charset charset) throws IOException {
        FilesKt.writeText(file, s, charset);
    }

    static void writeText(File file, String s, Charset charset, int mask, Object o) throws IOException {
        FilesKt.writeText(file, s, (mask & 2) != 0 ? Charsets.UTF_8 : charset);
    }
}
