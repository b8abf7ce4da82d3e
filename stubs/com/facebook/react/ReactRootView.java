/*
 * Stand-in for React Native's root view (host program, not rebuilt here): a FrameLayout that
 * starts an application on an instance manager, which attaches it and tells the listener.
 */
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    public interface ReactRootViewEventListener {
        void onAttachedToReactInstance(ReactRootView rootView);
    }

    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;
    private ReactRootViewEventListener eventListener;
    private boolean fabric;

    public ReactRootView(Context context) {
        super(context);
    }

    /**
     * The flag is only stored and nothing here reads it, whereas React Native uses it to render
     * the view with Fabric.
     */
    public void setIsFabric(boolean fabric) {
        this.fabric = fabric;
    }

    public void setEventListener(ReactRootViewEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
        this.reactInstanceManager = reactInstanceManager;
        this.jsModuleName = moduleName;
        reactInstanceManager.attachRootView(this);
        if (eventListener != null) {
            eventListener.onAttachedToReactInstance(this);
        }
    }

    public void unmountReactApplication() {
        if (reactInstanceManager != null) {
            reactInstanceManager.detachRootView(this);
            reactInstanceManager = null;
        }
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }
}
