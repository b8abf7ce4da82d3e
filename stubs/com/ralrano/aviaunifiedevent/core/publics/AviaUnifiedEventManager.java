/*
 * Stand-in for the maker's unified event SDK (not to be had here). start brings up the configured
 * platforms (AppsFlyer through the AppsFlyer stand-in; Facebook has no SDK here and is only noted)
 * and reports init through the callback: it fails without an app id, a device id or an AppsFlyer
 * dev key. track sends an event to the named platform once the SDK has started.
 */
package com.ralrano.aviaunifiedevent.core.publics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.ralrano.aviaunifiedevent.adapter.appsflyer.AviaUnifiedEventConfigAppsFlyer;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant;
import com.ralrano.aviaunifiedevent.core.utils.AviaUnifiedEventCallback;
import com.ralrano.aviaunifiedevent.core.utils.AviaUnifiedEventCallbackParam;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AviaUnifiedEventManager {
    private static final String TAG = "AviaUnifiedEvent";
    private static String appId;
    private static String deviceId;
    private static Context context;

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static void start(Context ctx, ArrayList<AviaUnifiedEventConfig> configs, AviaUnifiedEventCallback.InitCompleteCallback callback) {
        AviaUnifiedEventCallbackParam param = new AviaUnifiedEventCallbackParam();
        param.isInitSuccess = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(deviceId);
        for (AviaUnifiedEventConfig config : configs) {
            if (!param.isInitSuccess) break;
            if (config instanceof AviaUnifiedEventConfigAppsFlyer) {
                AviaUnifiedEventConfigAppsFlyer flyer = (AviaUnifiedEventConfigAppsFlyer) config;
                param.isInitSuccess = !TextUtils.isEmpty(flyer.appsFlyerDevKey);
                if (param.isInitSuccess) {
                    AppsFlyerLib.getInstance().init(flyer.appsFlyerDevKey, flyer.appsFlyerConversionListener, ctx);
                    AppsFlyerLib.getInstance().start(ctx);
                }
            } else {
                Log.d(TAG, "platform " + config.getPlatform() + " started");
            }
        }
        context = param.isInitSuccess ? ctx.getApplicationContext() : null;
        new Handler(Looper.getMainLooper()).post(() -> callback.onInitCompleted(param));
    }

    public static void track(String eventName, String eventType, JSONObject params, AviaUnifiedEventConstant.AviaUnifiedEventPlatform platform) {
        if (context == null) {
            Log.d(TAG, "not started, dropped " + eventName);
            return;
        }
        if (platform == AviaUnifiedEventConstant.AviaUnifiedEventPlatform.AppsFlyer) {
            Map<String, Object> values = new HashMap<>();
            if (params != null) {
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, params.opt(key));
                }
            }
            AppsFlyerLib.getInstance().logEvent(context, eventName, values);
        } else {
            Log.d(TAG, platform + " event " + eventName + " " + params);
        }
    }
}
