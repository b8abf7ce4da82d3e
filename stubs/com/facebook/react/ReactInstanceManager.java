/*
 * Stand-in for React Native's instance manager (host program, not rebuilt here). It takes its
 * host's bundle (file, or "assets://" and the asset name), main module and packages. The scripts
 * cannot run here, so the first root view that starts an application creates the
 * ReactApplicationContext and every package's native modules, as React Native does, and the
 * application is "run" by attaching the view and printing its component name. Lifecycle calls
 * are kept: the resumed activity becomes the context's current activity, and a back press goes
 * to the scripts, or to the default handler while there is no context.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application application;
    private final String jsBundleFile;
    private final String jsMainModuleName;
    private final List<ReactPackage> packages;
    private final List<NativeModule> modules = new ArrayList<>();
    private final List<ReactRootView> attachedRootViews = new ArrayList<>();
    private ReactApplicationContext currentReactContext;
    private DefaultHardwareBackBtnHandler defaultBackButtonHandler;
    private String lifecycleState = "BEFORE_CREATE";

    ReactInstanceManager(ReactNativeHost host) {
        application = host.getApplication();
        String file = host.getJSBundleFile();
        jsBundleFile = file != null ? file : "assets://" + host.getBundleAssetName();
        jsMainModuleName = host.getJSMainModuleName();
        packages = host.getPackages();
    }

    public String getJSBundleFile() {
        return jsBundleFile;
    }

    public String getJSMainModuleName() {
        return jsMainModuleName;
    }

    public String getLifecycleState() {
        return lifecycleState;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return currentReactContext;
    }

    void attachRootView(ReactRootView rootView) {
        if (currentReactContext == null) {
            currentReactContext = new ReactApplicationContext(application);
            for (ReactPackage reactPackage : packages) {
                modules.addAll(reactPackage.createNativeModules(currentReactContext));
            }
            for (NativeModule module : modules) {
                module.initialize();
            }
            System.out.println("[rn] loaded " + jsBundleFile + " (" + jsMainModuleName + ")");
        }
        attachedRootViews.add(rootView);
        System.out.println("[rn] runApplication " + rootView.getJSModuleName());
    }

    void detachRootView(ReactRootView rootView) {
        if (attachedRootViews.remove(rootView)) {
            System.out.println("[rn] unmountApplicationComponentAtRootTag " + rootView.getJSModuleName());
        }
    }

    public void onHostResume(Activity activity) {
        lifecycleState = "RESUMED";
        if (currentReactContext != null) {
            currentReactContext.setCurrentActivity(activity);
        }
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonHandler) {
        this.defaultBackButtonHandler = defaultBackButtonHandler;
        onHostResume(activity);
    }

    public void onHostPause(Activity activity) {
        lifecycleState = "BEFORE_RESUME";
    }

    public void onBackPressed() {
        if (currentReactContext == null) {
            if (defaultBackButtonHandler != null) {
                defaultBackButtonHandler.invokeDefaultOnBackPressed();
            }
            return;
        }
        currentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("hardwareBackPress", null);
    }

    public void onNewIntent(Intent intent) {
        if (currentReactContext != null && intent != null && intent.getData() != null) {
            currentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("url", "{\"url\":\"" + intent.getData() + "\"}");
        }
    }

    /** No module of the tree listens for activity results, so there is nothing to hand them to. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void destroy() {
        for (ReactRootView rootView : new ArrayList<>(attachedRootViews)) {
            rootView.unmountReactApplication();
        }
        for (NativeModule module : modules) {
            module.onCatalystInstanceDestroy();
        }
        modules.clear();
        currentReactContext = null;
        lifecycleState = "BEFORE_CREATE";
    }
}
