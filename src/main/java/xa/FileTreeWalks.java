package xa;

import java.io.File;

import kotlin.io.FileTreeWalk;
import kotlin.io.FileWalkDirection;
import kotlin.io.FilesKt;

/**
 * The walking part of the kotlin.io.FilesKt facade (the stdlib's package-private
 * FilesKt__FileTreeWalkKt), handing on to the public FilesKt.
 */
class FileTreeWalks extends FileReadWrite {
    static FileTreeWalk walk(File file, FileWalkDirection direction, int mask, Object o) {
        return FilesKt.walk(file, (mask & 1) != 0 ? FileWalkDirection.TOP_DOWN : direction);
    }

    static FileTreeWalk walkTopDown(File file) {
        return FilesKt.walkTopDown(file);
    }
}
