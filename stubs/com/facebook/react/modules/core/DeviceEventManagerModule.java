/* Stand-in for React Native's device event module (host program, not rebuilt here). */
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    /** The scripts' event emitter; ReactApplicationContext.getJSModule hands out a proxy. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
