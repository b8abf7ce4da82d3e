/* Stand-in for React Native's native module type (host program, not rebuilt here). */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void initialize();

    void onCatalystInstanceDestroy();
}
