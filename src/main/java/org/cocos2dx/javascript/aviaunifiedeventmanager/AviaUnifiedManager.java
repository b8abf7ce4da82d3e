/*
 * Reports the app's first launch to AppsFlyer once and wires AppsFlyer conversion, attribution and
 * deep-link results into BridgeJS. initAviaUnifiedEvent either starts the unified SDK, which
 * carries Facebook and AppsFlyer configs, or falls back to starting AppsFlyerLib directly; both
 * paths end in ReportFirstLaunch. The static _isInitSuccess flag, set before that report, picks
 * whether the event goes through the unified SDK or straight to AppsFlyerLib. Three
 * SharedPreferences flags track first launch and which platforms have reported it.
 * checkAndCompleteFirstLaunch clears them together once all three read true.
 */
package org.cocos2dx.javascript.aviaunifiedeventmanager;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.ralrano.aviaunifiedevent.adapter.appsflyer.AviaUnifiedEventConfigAppsFlyer;
import com.ralrano.aviaunifiedevent.adapter.facebook.AviaUnifiedEventConfigFacebook;
import com.ralrano.aviaunifiedevent.core.publics.AviaUnifiedEventConfig;
import com.ralrano.aviaunifiedevent.core.publics.AviaUnifiedEventManager;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant;
import com.ralrano.aviaunifiedevent.core.utils.AviaUnifiedEventCallback;
import com.ralrano.aviaunifiedevent.core.utils.AviaUnifiedEventCallbackParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.BridgeJS;
import org.cocos2dx.javascript.DeviceIDHelper;
import org.cocos2dx.javascript.MySharedPreferences;
import org.json.JSONException;
import org.json.JSONObject;

public class AviaUnifiedManager
{
    private static final String TAG = "[" + AviaUnifiedManager.class.getSimpleName() + "]";

    /**
     * 公用的整个app是否是第一次活跃
     * true 第一次
     */
    public static final String kAppFirstLaunch = "app_first_launch";
    /**
     * AF的FirstLaunch是否上报
     */
    public static final String kAppFirstLaunchAfReported = "app_first_launch_af_reported";
    /**
     * Firebase的FirstLaunch是否上报
     */
    public static final String kAppFirstLaunchFirebaseReported = "app_first_launch_firebase_reported";
    /**
     * 上报FistLaunch，如果关心性能可以用异步线程
     *
     * @param context 运行上下文
     */
    public static void ReportFirstLaunch(Context context)
    {
        // A missing key reads as first launch and not yet reported, so a fresh install takes the
        // reporting branch.
        MySharedPreferences.SharedPreferencesUtil spUtil = MySharedPreferences.SharedPreferencesUtil.getInstance(context);
        boolean isAppFirstLaunch = (boolean) spUtil.getData(kAppFirstLaunch, true);
        boolean isAfFirstReported = (boolean) spUtil.getData(kAppFirstLaunchAfReported, false);
        // Once the AF flag is true this block is skipped on later calls until
        // checkAndCompleteFirstLaunch resets all flags, so the event goes out at most once per
        // cycle.
        if (isAppFirstLaunch && !isAfFirstReported)
        {
            // The flag is saved before sending, so a send that fails is not retried by a later
            // call.
            spUtil.saveData(kAppFirstLaunchAfReported, true);
            // AF first launch需要单独上报
            final Map<String, Object> customData = new HashMap<>();
            customData.put("app_device_id", BridgeJS.getDeviceID());
            customData.put("unique_device_id", DeviceIDHelper.getUniqueDeviceID());
            JSONObject jsonData = new JSONObject();
            try
            {
                jsonData.put("app_device_id", BridgeJS.getDeviceID());
                jsonData.put("unique_device_id", DeviceIDHelper.getUniqueDeviceID());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Success routes through the unified SDK under a different event name than the direct
            // AppsFlyerLib fallback.
            if (getIsInitSuccess())
            {
                Log.d("AviaUnifiedEvent项目", "logEventWithParams: 走SDK");
                AviaUnifiedEventManager.track(
                        "app_first_launch_native",
                        null,
                        jsonData,
                        AviaUnifiedEventConstant.AviaUnifiedEventPlatform.AppsFlyer
                );
            }
            else
            {
                Log.d("AviaUnifiedEvent项目", "logEventWithParams: 走SDK");
                AppsFlyerLib.getInstance().logEvent(context, "app_first_launch", customData);
            }
        }
        // Firebase的Launch就不上报了
        checkAndCompleteFirstLaunch(spUtil);
    }
    /**
     * 检查是否完成了第一次上报
     *
     * @param spUtil 参数
     */
    public static synchronized void checkAndCompleteFirstLaunch(MySharedPreferences.SharedPreferencesUtil spUtil)
    {
        // Reads defaults matching ReportFirstLaunch, so a missing Firebase flag counts as not
        // reported.
        boolean isAppFirstLaunch = (boolean) spUtil.getData(kAppFirstLaunch, true);
        boolean isAfFirstReported = (boolean) spUtil.getData(kAppFirstLaunchAfReported, false);
        boolean isFirebaseFirstReported = (boolean) spUtil.getData(kAppFirstLaunchFirebaseReported, false);
        // All three must be true. If the Firebase flag stays false, the first-launch and AF flags
        // remain set and only the AF report is suppressed on later launches.
        if (isAppFirstLaunch && isAfFirstReported && isFirebaseFirstReported)
        {
            spUtil.saveData(kAppFirstLaunch, false);
            spUtil.saveData(kAppFirstLaunchAfReported, false);
            spUtil.saveData(kAppFirstLaunchFirebaseReported, false);
        }
    }
    /**
     * AFConversionDataListener
     */
    private static AppsFlyerConversionListener getAppsflyerConversionDataListener()
    {
        // Each call builds a new listener, so the unified SDK config and the direct AppsFlyer init
        // each get their own instance, both writing to the same BridgeJS fields.
        return new AppsFlyerConversionListener()
        {
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData)
            {
                JSONObject onAppOpenAttribution = new JSONObject();
                // A key whose value cannot be put is logged and left out; the other keys are still
                // copied.
                for (String key : conversionData.keySet())
                {
                    try
                    {
                        onAppOpenAttribution.put(key, conversionData.get(key));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "open app attribute: " + key + " = " + conversionData.get(key));
                }
                // Unlike conversion data, every attribution callback overwrites the stored data
                // and uploads again.
                BridgeJS.attributionData = onAppOpenAttribution;
                BridgeJS.uploadAttribution(onAppOpenAttribution);
            }
            @Override
            public void onAttributionFailure(String errorMessage)
            {
                Log.d(TAG, "error onAttributionFailure : " + errorMessage);
            }
            @Override
            public void onConversionDataFail(String errorMessage)
            {
                Log.d(TAG, "error getting conversion data: " + errorMessage);
            }
            @Override
            public void onConversionDataSuccess(Map<String, Object> attributionData)
            {
                try
                {
                    JSONObject onConversionData = new JSONObject();
                    // Values are copied as received, so nested or null values go to JSONObject.put
                    // unchanged.
                    for (String attrName : attributionData.keySet())
                    {
                        Log.d(TAG, "onConversionDataSuccess attribute: " + attrName + " = " + attributionData.get(attrName));
                        onConversionData.put(attrName, attributionData.get(attrName));
                    }
                    Log.d(TAG, "to onConversionData--" + onConversionData);
                    // Only the first successful conversion result is stored and uploaded; later
                    // callbacks in the same process are logged but dropped.
                    if (BridgeJS.conversionInfo == null)
                    {
                        BridgeJS.conversionInfo = onConversionData;
                        BridgeJS.uploadConversionInfo(BridgeJS.conversionInfo);
                    }
                }
                catch (JSONException e)
                {
                    // A put failure aborts the whole conversion result instead of skipping one
                    // key.
                    throw new RuntimeException(e);
                }
            }
        };
    }
    /**
     * @return DeepLinkListener
     */
    private static DeepLinkListener getAppsflyerDeepLinkListener()
    {
        // Only a FOUND status stores and uploads data. Any other status is logged.
        return (DeepLinkResult deepLinkResult) -> {
            DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
            if (dlStatus.name() == "FOUND")
            {
                try
                {
                    DeepLink deepLinkObj = deepLinkResult.getDeepLink();
                    Log.d("onDeepLinking found", deepLinkObj.toString());
                    // The click event map is stored before upload so BridgeJS keeps it even if the
                    // upload does nothing further.
                    BridgeJS.deepLinkInfo = deepLinkObj.getClickEvent();

                    BridgeJS.uploadDeepLink(BridgeJS.deepLinkInfo);
                }
                catch (Exception e)
                {
                    // Any exception here, such as getDeepLink returning null, is logged and the
                    // result is dropped.
                    Log.d("onDeepLinking found", "DeepLink data came back null");
                    return;
                }
            }
            else if (dlStatus.name() == "NOT_FOUND")
            {
                Log.d("onDeepLinking", "Deep link not found");
            }
            else
            {
                Log.d("onDeepLinking", "There was an error getting Deep Link data: " + deepLinkResult.getError().toString());
            }
        };
    }

    /**
     * Stays false until the unified SDK's init callback reports success, so ReportFirstLaunch uses
     * AppsFlyerLib directly before then.
     */
    private static boolean _isInitSuccess = false;
    public static boolean getIsInitSuccess() {
        return _isInitSuccess;
    }

    public static void setIsInitSuccess(boolean value) {
        _isInitSuccess = value;
    }

    /**
     * 功能：初始化AviaUnifiedEvent
     *
     * @param context       运行上下文
     * @param unifiedParams 初始化参数
     * @param isEnable      是否走统一SDK的初始化
     */
    public static void initAviaUnifiedEvent(Context context, AviaUnifiedParams unifiedParams, boolean isEnable)
    {
        //1.初始化AviaUnifiedEvent
        if (context == null)
        {
            Log.e(TAG, "initAviaUnifiedEvent: context为空");
            return;
        }
        if (unifiedParams == null)
        {
            Log.e(TAG, "initAviaUnifiedEvent: 参数为空");
            return;
        }
        // With the unified SDK disabled, deep links, AppsFlyer and the first-launch report all
        // start here synchronously, and the flag stays false.
        if (!isEnable)
        {
            Log.d(TAG, "grayAppId不是放量App，走项目自己的初始化");
            setUpAppsflyer();
            initBaseAppsflyer(context, unifiedParams.appsflyerDevKey);
            ReportFirstLaunch(context);
            return;
        }
        // App and device IDs are set before start so the SDK has them when it initializes.
        AviaUnifiedEventManager.setAppId(unifiedParams.appId);
        AviaUnifiedEventManager.setDeviceId(unifiedParams.deviceId);
        AviaUnifiedEventConfigFacebook fbConfig = new AviaUnifiedEventConfigFacebook();
        AviaUnifiedEventConfigAppsFlyer flyerConfig = new AviaUnifiedEventConfigAppsFlyer();
        flyerConfig.appsFlyerDevKey = unifiedParams.appsflyerDevKey;
        // The conversion listener rides in the AppsFlyer config, so attribution reaches BridgeJS
        // on this path too.
        flyerConfig.appsFlyerConversionListener = getAppsflyerConversionDataListener();
        ArrayList<AviaUnifiedEventConfig> configs = new ArrayList<>();
        configs.add(fbConfig);
        configs.add(flyerConfig);
        // The deep-link subscription is made before start, on both this path and the disabled
        // path.
        setUpAppsflyer();
        // start returns before init completes, so the first-launch report waits for the callback
        // below.
        AviaUnifiedEventManager.start(context, configs, new AviaUnifiedEventCallback.InitCompleteCallback()
        {
            @Override
            public void onInitCompleted(AviaUnifiedEventCallbackParam callbackParam)
            {
                // On failure the direct AppsFlyer init runs first, so the later ReportFirstLaunch
                // logs through an initialized AppsFlyerLib.
                if(callbackParam.isInitSuccess){
                    Log.d(TAG, "onInitCompleted: 初始化成功，走SDK里面的");
                    AviaUnifiedManager.setIsInitSuccess(true);
                }else{
                    Log.d(TAG, "onInitCompleted: 初始化失败，走项目自己的");
                    // 走单独的项目自己的初始化
                    initBaseAppsflyer(context, unifiedParams.appsflyerDevKey);
                    // 统计失败，初始化SDK的状态
                    AviaUnifiedManager.setIsInitSuccess(false);
                }
                // Runs after the flag is set on either branch, so ReportFirstLaunch sees the
                // outcome of this init.
                ReportFirstLaunch(context);
            }
        });

        Log.d(TAG, "initAviaUnifiedEvent: 结束---------");
    }
    /**
     * 初始化Appsflyer
     *
     * @param context       运行上下文
     * @param appsFlyerDevKey appsFlyerDevKey
     */
    private static void initBaseAppsflyer(Context context, String appsFlyerDevKey)
    {
        // Tells AppsFlyer to hold its launch reporting until a customer user ID is supplied.
        AppsFlyerLib.getInstance().waitForCustomerUserId(true);
        // Registers the conversion listener at init so conversion and attribution callbacks reach
        // BridgeJS.
        AppsFlyerLib.getInstance().init(appsFlyerDevKey, getAppsflyerConversionDataListener(), context);
        AppsFlyerLib.getInstance().start(context);
    }
    private static void setUpAppsflyer()
    {
        // Subscribes a fresh listener per call; both init paths call this once.
        AppsFlyerLib.getInstance().subscribeForDeepLink(getAppsflyerDeepLinkListener());
    }
}
