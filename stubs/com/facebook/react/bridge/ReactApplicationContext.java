/*
 * Stand-in for React Native's application context (host program, not rebuilt here). Script
 * modules are proxies, as in React Native: each call on one is printed as the scripts would
 * receive it and kept in sentToScripts.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactApplicationContext extends ContextWrapper {
    public static final List<String> sentToScripts = new CopyOnWriteArrayList<>();

    private Activity currentActivity;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
                (proxy, method, args) -> {
                    StringBuilder call = new StringBuilder(jsInterface.getSimpleName() + "." + method.getName());
                    for (Object arg : args == null ? new Object[0] : args) {
                        call.append(' ').append(arg);
                    }
                    sentToScripts.add(call.toString());
                    System.out.println("[rn] " + call);
                    return null;
                });
    }
}
