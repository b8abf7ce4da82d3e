package xa;

import java.io.File;
import java.io.IOException;

import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;

/**
 * The utilities part of the kotlin.io.FilesKt facade (the stdlib's package-private
 * FilesKt__UtilsKt), handing on to the public FilesKt. In copyTo's $default form mask bit 2 leaves
 * out overwrite (false) and bit 4 the buffer size.
 */
class FileUtils extends FileTreeWalks {
    static File copyTo(File file, File target, boolean overwrite, int bufferSize, int mask, Object o) throws IOException {
        return FilesKt.copyTo(file, target, (mask & 2) == 0 && overwrite,
                (mask & 4) != 0 ? ConstantsKt.DEFAULT_BUFFER_SIZE : bufferSize);
    }

    static boolean deleteRecursively(File file) {
        return FilesKt.deleteRecursively(file);
    }

    static String getExtension(File file) {
        return FilesKt.getExtension(file);
    }

    static String getNameWithoutExtension(File file) {
        return FilesKt.getNameWithoutExtension(file);
    }

    static File resolve(File file, String relative) {
        return FilesKt.resolve(file, relative);
    }
}
