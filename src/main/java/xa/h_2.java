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
 * Static facade. Each method passes its arguments unchanged to k_2, l_2 or m_2 and adds no checks,
 * so null and error behaviour is whatever the target does.
 */
public final class h_2 extends m_2 {
    public static void d(@NotNull File file, @NotNull byte[] bs) throws FileNotFoundException {
        k_2.d(file, bs);
    }

    /**
     * The trailing int and Object are forwarded as given and never read here.
     */
    public static List i(File file, Charset charset, int i, Object o) throws FileNotFoundException {
        return k_2.i(file, charset, i, o);
    }

    public static String l(File file, Charset charset, int i, Object o) throws IOException {
        return k_2.l(file, charset, i, o);
    }

    public static void m(@NotNull File file, @NotNull String s, @NotNull Charset charset) throws IOException {
        k_2.m(file, s, charset);
    }

    public static void n(File file, String s, Charset charset, int i, Object o) throws IOException {
        k_2.n(file, s, charset, i, o);
    }

    public static FileTreeWalk q(File file, FileWalkDirection direction, int i, Object o) {
        return l_2.q(file, direction, i, o);
    }

    @NotNull
    public static FileTreeWalk s(@NotNull File file) {
        return l_2.s(file);
    }

    /**
     * These have the same signatures as in m_2, so they hide the inherited statics. The explicit
     * m_2 prefix keeps each call from recursing into itself.
     */
    public static File u(File file, File file1, boolean z, int i, int i1, Object o) throws IOException {
        return m_2.u(file, file1, z, i, i1, o);
    }

    public static boolean v(@NotNull File file) {
        return m_2.v(file);
    }

    @NotNull
    public static String w(@NotNull File file) {
        return m_2.w(file);
    }

    @NotNull
    public static String x(@NotNull File file) {
        return m_2.x(file);
    }

    @NotNull
    public static File z(@NotNull File file, @NotNull String s) {
        return m_2.z(file, s);
    }
}
