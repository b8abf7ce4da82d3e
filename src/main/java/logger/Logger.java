/*
 * Static wrapper over android.util.Log. info is emitted only after setDebug(true), while warn and
 * error always log. The flag is volatile, so a change made on one thread is seen on others.
 */
package logger;

import android.util.Log;

/**
 * 更新库的日志；info 只在调试模式输出
 */
public class Logger {
    private static volatile boolean debug = false;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
