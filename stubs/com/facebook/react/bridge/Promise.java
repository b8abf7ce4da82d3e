/* Stand-in for React Native's promise handed to a module by the scripts (host program). */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable throwable);
}
