/*
 * Writes a message to the Android debug log under the given tag.
 */
package rnutil;

import android.util.Log;

public class RnLogger {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
