package xa;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import kotlin.io.FileTreeWalk;
import kotlin.io.FileWalkDirection;

import org.jetbrains.annotations.NotNull;

/**
 * Static facade. Each method passes its arguments unchanged to FileReadWrite, FileTreeWalks or
 * FileUtils and adds no checks, so null and error behaviour is whatever the target does.
 */
public final class FilesFacade extends FileUtils {
    public static void writeBytes(@NotNull File file, @NotNull byte[] bs) throws FileNotFoundException {
        FileReadWrite.writeBytes(file, bs);
    }

    /**
     * The trailing int and Object are forwarded as given and never read here.
     */
    public static List readLines(File file, Charset charset, int mask, Object o) throws FileNotFoundException {
        return FileReadWrite.readLines(file, charset, mask, o);
    }

    public static String readText(File file, Charset charset, int mask, Object o) throws IOException {
        return FileReadWrite.readText(file, charset, mask, o);
    }

    public static void writeText(@NotNull File file, @NotNull String s, @NotNull Charset charset) throws IOException {
        FileReadWrite.writeText(file, s, charset);
    }

    public static void writeText(File file, String s, Charset charset, int mask, Object o) throws IOException {
        FileReadWrite.writeText(file, s, charset, mask, o);
    }

    public static FileTreeWalk walk(File file, FileWalkDirection direction, int mask, Object o) {
        return FileTreeWalks.walk(file, direction, mask, o);
    }

    @NotNull
    public static FileTreeWalk walkTopDown(@NotNull File file) {
        return FileTreeWalks.walkTopDown(file);
    }

    /**
     * These have the same signatures as in FileUtils, so they hide the inherited statics. The
     * explicit FileUtils prefix keeps each call from recursing into itself.
     */
    public static File copyTo(File file, File target, boolean overwrite, int bufferSize, int mask, Object o) throws IOException {
        return FileUtils.copyTo(file, target, overwrite, bufferSize, mask, o);
    }

    public static boolean deleteRecursively(@NotNull File file) {
        return FileUtils.deleteRecursively(file);
    }

    @NotNull
    public static String getExtension(@NotNull File file) {
        return FileUtils.getExtension(file);
    }

    @NotNull
    public static String getNameWithoutExtension(@NotNull File file) {
        return FileUtils.getNameWithoutExtension(file);
    }

    @NotNull
    public static File resolve(@NotNull File file, @NotNull String relative) {
        return FileUtils.resolve(file, relative);
    }
}
