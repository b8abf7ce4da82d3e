/* Stand-in for React Native's default back handler type (host program, not rebuilt here). */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
