/*
 * Stand-in for the AppsFlyer attribution SDK (an outside service, not to be had here). It keeps
 * what it is told (dev key, customer user id, wait flag, logged events, uninstall token), reports
 * conversion data for the install once it is started, and a deep link when an activity is opened:
 * the link's query parameters make its click event, and an activity opened with no link gives
 * NOT_FOUND.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the AppsFlyer SDK, which sends sessions, events and the uninstall token to its servers,
 * this stub sends nothing; each setter only stores its value in the one shared instance, where the
 * getters below read it back.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> loggedEvents = new ArrayList<>();
    private String devKey;
    private String customerUserId;
    private String uninstallToken;
    private boolean waitForCustomerUserId;
    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;
    private Application lifecycleApplication;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    /**
     * The flag is only stored and start never reads it, whereas the SDK holds its launch report
     * until setCustomerIdAndLogSession is called.
     */
    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    /**
     * Only the id is stored; unlike the SDK, no session is logged.
     */
    public void setCustomerIdAndLogSession(String customerUserId, Context context) {
        this.customerUserId = customerUserId;
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        loggedEvents.add(eventName + " " + new JSONObject(values == null ? new HashMap<>() : values));
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    /**
     * The SDK gets conversion data from its servers; this stub always reports an organic install,
     * with is_first_launch true only until the launched flag in the appsflyer-data preferences has
     * been written.
     */
    public void start(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (lifecycleApplication != application) {
            lifecycleApplication = application;
            application.registerActivityLifecycleCallbacks(new DeepLinkWatcher());
        }
        SharedPreferences preferences = application.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        boolean firstLaunch = !preferences.getBoolean("launched", false);
        preferences.edit().putBoolean("launched", true).apply();
        Map<String, Object> conversion = new HashMap<>();
        conversion.put("af_status", "Organic");
        conversion.put("is_first_launch", firstLaunch);
        AppsFlyerConversionListener listener = conversionListener;
        if (listener != null) mainHandler.post(() -> listener.onConversionDataSuccess(conversion));
    }

    public String getDevKey() {
        return devKey;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public boolean isWaitingForCustomerUserId() {
        return waitForCustomerUserId;
    }

    public String getUninstallToken() {
        return uninstallToken;
    }

    public List<String> getLoggedEvents() {
        return loggedEvents;
    }

    private class DeepLinkWatcher implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The SDK resolves links through its servers; here the click event is built locally
            // from the link text and its query parameters alone.
            Uri link = activity.getIntent() == null ? null : activity.getIntent().getData();
            mainHandler.post(() -> {
                if (deepLinkListener == null) return;
                DeepLink deepLink = null;
                if (link != null) {
                    JSONObject clickEvent = new JSONObject();
                    try {
                        clickEvent.put("link", link.toString());
                        for (String name : link.getQueryParameterNames()) {
                            clickEvent.put(name, link.getQueryParameter(name));
                        }
                    } catch (JSONException e) {
                        deepLinkListener.onDeepLinking(new DeepLinkResult(null, DeepLinkResult.Error.UNEXPECTED));
                        return;
                    }
                    deepLink = new DeepLink(clickEvent);
                }
                deepLinkListener.onDeepLinking(new DeepLinkResult(deepLink, null));
            });
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
