/* Stand-in for React Native's callback type (host program, not rebuilt here). */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
