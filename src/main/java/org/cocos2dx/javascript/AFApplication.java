/*
 * Application subclass that, at startup, installs multidex, initialises certificate pinning and
 * the injector, and wires AppsFlyer conversion and deep-link listeners. It then starts AppsFlyer
 * and sets up Cocos2dx local storage and AviaUnifiedManager. Conversion data and deep-link click
 * events go to BridgeJS static fields and upload methods. mAFApplication, set in onCreate, lets
 * the static setCustomerUserId reach the SDK with this context, so that method needs onCreate to
 * have run. The deep-link subscription and init come before waitForCustomerUserId and start, so
 * both listeners are registered before start is called.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.ano.gshell.AnoApplication;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import injection.Injector;
import network.pinning.CertificatePinning;

import java.util.Map;

import org.cocos2dx.javascript.aviaunifiedeventmanager.AviaUnifiedManager;
import org.cocos2dx.javascript.aviaunifiedeventmanager.AviaUnifiedParams;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

public class AFApplication extends AnoApplication {

    /**
     * Null until onCreate runs; setCustomerUserId passes it to the SDK as its context.
     */
    static AFApplication mAFApplication;
    /**
     * The same key goes to AppsFlyer init and to aviaUnifiedParams.appsflyerDevKey.
     */
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    static String TAG = "AFApplication";

    private final boolean aviaUnifiedEventGray = true;

    /**
     * Forwards the ID only while AviaUnifiedManager reports no successful init; otherwise the call
     * does nothing.
     */
    public static void setCustomerUserId(String customerUserId){
        if (!AviaUnifiedManager.getIsInitSuccess()){
            AppsFlyerLib.getInstance().setCustomerIdAndLogSession(customerUserId, mAFApplication);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done in attachBaseContext, before onCreate, so classes from secondary dex files can load
        // during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lorg/cocos2dx/javascript/AFApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        mAFApplication = this;
        CertificatePinning.INSTANCE.initialize(this);
        Injector.getInstance();

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Copies each conversion attribute into a JSON object, logging it, so the
                    // whole map can be passed on in one piece.
                    for (String attrName : conversionData.keySet()) {
                        Log.d(TAG, "onConversionDataSuccess attribute: " + attrName + " = " + conversionData.get(attrName));
                        jsonObject.put(attrName, conversionData.get(attrName));
                    }

                    Log.d(TAG, "to onConversionData--" + jsonObject);
                    // Only the first conversion result is kept and uploaded; later callbacks are
                    // dropped while BridgeJS.conversionInfo is non-null.
                    if (BridgeJS.conversionInfo == null) {
                        BridgeJS.conversionInfo = jsonObject;
                        BridgeJS.uploadConversionInfo(jsonObject);
                    }
                } catch (JSONException e) {
                    // A JSON failure becomes an unchecked exception thrown out of the listener.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onConversionDataFail(String s) {
                Log.d(TAG, "error getting conversion data: " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d(TAG, "error onAttributionFailure : " + s);
            }
        };
            AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
                @Override
                public void onDeepLinking(@NonNull DeepLinkResult deepLinkResult) {
                    DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
                    if (dlStatus.name() == "FOUND") {
                        try {
                            // Stores the click event in BridgeJS.deepLinkInfo before uploading it;
                            // any exception on the way, such as a null deep link, is logged and
                            // ends the callback.
                            DeepLink deepLinkObj = deepLinkResult.getDeepLink();
                            Log.d("onDeepLinking found", deepLinkObj.toString());
                            BridgeJS.deepLinkInfo = deepLinkObj.getClickEvent();
                            BridgeJS.uploadDeepLink(BridgeJS.deepLinkInfo);
                        } catch (Exception e) {
                            Log.d("onDeepLinking found", "DeepLink data came back null");
                            return;
                        }
                    }
                    else if (dlStatus.name() == "NOT_FOUND") {
                        Log.d("onDeepLinking", "Deep link not found");
                        return;
                    }
                    else {
                        Log.d("onDeepLinking", "There was an error getting Deep Link data: " + deepLinkResult.getError().toString());
                        return;
                    }
                }
            });
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, this);
        // With this set, the SDK holds its launch report until a customer user ID arrives, which
        // setCustomerUserId supplies through setCustomerIdAndLogSession.
        AppsFlyerLib.getInstance().waitForCustomerUserId(true);

        AppsFlyerLib.getInstance().start(this);
        // Opens the local storage with the given database and table names, using the application
        // context.
        Cocos2dxLocalStorage.init("jsb.sqlite", "data", getApplicationContext());

            Context context = getApplicationContext();
            // The unified event parameters are filled from BridgeJS, DeviceIDHelper and the
            // AppsFlyer key before initAviaUnifiedEvent runs.
            AviaUnifiedParams aviaUnifiedParams = new AviaUnifiedParams();
            aviaUnifiedParams.appId = BridgeJS.getAppID();
            aviaUnifiedParams.deviceId = DeviceIDHelper.getDeviceUUID(context);
            Log.d(TAG,"onCreate: deviceId----" + aviaUnifiedParams.deviceId);
            aviaUnifiedParams.appsflyerDevKey = AF_DEV_KEY;
            AviaUnifiedManager.initAviaUnifiedEvent(context,aviaUnifiedParams,true);

    }

}
