/*
 * Stand-in for React Native's host (com.facebook.react, a host program with native libraries that
 * no JVM host loads; not rebuilt here). As in React Native, the host builds its one
 * ReactInstanceManager on first use from its bundle file (or asset name), main module and packages.
 */
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(this);
        }
        return reactInstanceManager;
    }

    protected final Application getApplication() {
        return application;
    }

    /** A bundle file to load; null loads the asset of getBundleAssetName. */
    protected String getJSBundleFile() {
        return null;
    }

    protected String getBundleAssetName() {
        return "index.android.bundle";
    }

    protected String getJSMainModuleName() {
        return "index.android";
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();
}
