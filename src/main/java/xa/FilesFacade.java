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
    public static void d(@NotNull File file, @NotNull byte[] bs) throws FileNotFoundException {
        FileReadWrite.d(file, bs);
    }

    /**
     * The trailing int and Object are forwarded as given and never read here.
     */
    public static List i(File file, Charset charset, int i, Object o) throws FileNotFoundException {
        return FileReadWrite.i(file, charset, i, o);
    }

    public static String l(File file, Charset charset, int i, Object o) throws IOException {
        return FileReadWrite.l(file, charset, i, o);
    }

    public static void m(@NotNull File file, @NotNull String s, @NotNull Charset charset) throws IOException {
        FileReadWrite.m(file, s, charset);
    }

    public static void n(File file, String s, Charset charset, int i, Object o) throws IOException {
        FileReadWrite.n(file, s, charset, i, o);
    }

    public static FileTreeWalk q(File file, FileWalkDirection direction, int i, Object o) {
        return FileTreeWalks.q(file, direction, i, o);
    }

    @NotNull
    public static FileTreeWalk s(@NotNull File file) {
        return FileTreeWalks.s(file);
    }

    /**
     * These have the same signatures as in FileUtils, so they hide the inherited statics. The
     * explicit FileUtils prefix keeps each call from recursing into itself.
     */
    public static File u(File file, File file1, boolean z, int i, int i1, Object o) throws IOException {
        return FileUtils.u(file, file1, z, i, i1, o);
    }

    public static boolean v(@NotNull File file) {
        return FileUtils.v(file);
    }

    @NotNull
    public static String w(@NotNull File file) {
        return FileUtils.w(file);
    }

    @NotNull
    public static String x(@NotNull File file) {
        return FileUtils.x(file);
    }

    @NotNull
    public static File z(@NotNull File file, @NotNull String s) {
        return FileUtils.z(file, s);
    }
}
