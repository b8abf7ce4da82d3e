/*
 * Stand-in for SoLoader (loads React Native's native libraries; not had here). The stand-in
 * React Native has no native libraries, so there is nothing to load.
 */
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
