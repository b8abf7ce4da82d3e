/*
 * Stand-in for react-native-compressor's native module (ships only as npm source, not had here).
 * Its methods serve the scripts, which cannot run here; the module only comes to exist under its
 * name, as its package makes it.
 */
package com.reactnativecompressor;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class CompressorModule extends ReactContextBaseJavaModule {
    public CompressorModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Compressor";
    }
}
