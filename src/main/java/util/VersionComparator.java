/*
 * Compares dotted version strings segment by segment as longs, counting a missing segment as 0, so
 * 1.2 equals 1.2.0 and 1.10 is above 1.9.
 */
package util;

/**
 * 比较点分版本号，逐段按数字比较，缺的段按 0 计
 */
public class VersionComparator {
    /**
     * 负数：a 较低；0：相同；正数：a 较高
     */
    public static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            // A segment that is not a number makes parseLong throw NumberFormatException.
            long l = i < left.length ? Long.parseLong(left[i].trim()) : 0;
            long r = i < right.length ? Long.parseLong(right[i].trim()) : 0;
            if (l != r) {
                return Long.compare(l, r);
            }
        }
        return 0;
    }
}
