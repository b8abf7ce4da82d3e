/*
 * Bridges a Cocos2d-x script layer and the payment manager singleton in both directions. The
 * static entry points take JSON strings, turn them into config, request and product objects, and
 * forward them to AviaPaymentManager.INSTANCE or its Kotlin extension functions. start registers
 * the lazily created singleton as the manager's delegate and preloads a hidden React root view
 * once. The delegate callbacks hop onto the GL thread and send the script side a JSON message
 * through the native callBack: a "cmd" name, plus a "data" or "error" object. Any failure along
 * either path is reported as a "throwError" message by throwToJS.
 */
package org.cocos2dx.javascript;

import android.location.Location;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import com.ralrano.rn.payment.R;
import com.ralrano.rn.payment.api.AviaPaymentExtensionConfigKt;
import com.ralrano.rn.payment.api.AviaPaymentExtensionForterKt;
import com.ralrano.rn.payment.api.AviaPaymentExtensionRiskFiedKt;
import com.ralrano.rn.payment.api.AviaPaymentManager;
import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment;
import com.ralrano.rn.payment.api.enums.AviaPaymentLogMode;
import com.ralrano.rn.payment.api.model.AviaException;
import com.ralrano.rn.payment.api.model.AviaPaymentConfig;
import com.ralrano.rn.payment.api.model.AviaPaymentInfo;
import com.ralrano.rn.payment.api.model.AviaPaymentMainProduct;
import com.ralrano.rn.payment.api.model.AviaPaymentProtocol;
import com.ralrano.rn.payment.api.model.AviaPaymentRequest;
import com.ralrano.rn.payment.cache.PaymentRnCacheViewManager;
import com.ralrano.rn.payment.utils.GsonUtil;
import com.facebook.react.ReactRootView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

import app.telemetry.AccountKey;
import app.telemetry.TrackType;

/**
 *
 * 暴露给app的通讯类
 *
 */
public class AviaPaymentProtocolJSB implements AviaPaymentProtocol {

    private final static String TAG = "AviaPaymentProtocolJSB";

    /**
     * Created lazily by getInstance. The callbacks below read this field directly. It is already
     * set when they run, because start calls getInstance to register the delegate.
     */
    static AviaPaymentProtocolJSB _instance;

    public static AviaPaymentProtocolJSB getInstance() {
        if (_instance == null) {
            _instance = new AviaPaymentProtocolJSB();
        }
        return _instance;
    }

    /**
     * Stays false when the activity or its frame layout is missing at start time, so a later start
     * tries the preload again. Once set, it is never cleared.
     */
    static boolean isInit = false;

    /**
     * Each key in config is optional. A missing key leaves an empty string, which the mapping
     * helpers turn into their default values. A parse or start failure is sent to the script side,
     * but the preload step after the try still runs.
     */
    static void start(String config) {
        Log.i(TAG, "启动");

        try {

            // The JSONObject constructor throws on malformed text. The Throwable catch below turns
            // that into a throwError message, so manager start is skipped.
            JSONObject jsonObject = new JSONObject(config);

            String appId = "",
                    userToken = "",
                    paymentMode = "",
                    logMode = "",
                    accessKey = "",
                    secretKey = "",
                    sourceFlag = "";

            if (jsonObject.has("appID")) {
                appId = jsonObject.getString("appID");
            }

            if (jsonObject.has("userToken")) {
                userToken = jsonObject.getString("userToken");
            }

            if (jsonObject.has("paymentMode")) {

                paymentMode = jsonObject.getString("paymentMode");
            }

            if (jsonObject.has("logMode")) {

                logMode = jsonObject.getString("logMode");
            }
            if (jsonObject.has("accessKey")) {

                accessKey = jsonObject.getString("accessKey");
            }
            if (jsonObject.has("secretKey")) {

                secretKey = jsonObject.getString("secretKey");
            }

            if (jsonObject.has("sourceFlag")) {

                sourceFlag = jsonObject.getString("sourceFlag");
            }


            //params
            AviaPaymentConfig aviaPaymentConfig = new AviaPaymentConfig();
            aviaPaymentConfig.setAppID(appId);
            aviaPaymentConfig.setUserToken(userToken);
            aviaPaymentConfig.setSourceFlag(sourceFlag);
            aviaPaymentConfig.setEnvironment(getpaymentMode(paymentMode));
            aviaPaymentConfig.setLogMode(getpaymentLogMode(logMode));
            // Registering the singleton is what routes the manager's appear, disappear, deposit,
            // custom-event and completion callbacks into the methods of this class.
            aviaPaymentConfig.setDelegate(getInstance());
            aviaPaymentConfig.setAccessKey(accessKey);
            aviaPaymentConfig.setSecretKey(secretKey);
            // Uses the engine's static context, not AppActivity, so starting works without going
            // through the activity accessor.
            AviaPaymentManager.INSTANCE.start(Cocos2dxActivity.getContext(), aviaPaymentConfig);

        } catch (Throwable e) {

            e.printStackTrace();

            getInstance().throwToJS(e.getMessage());

        }

        //预加载视图
        if (!isInit) {

            // The preload needs a live activity and its frame layout, because the factory adds the
            // view directly to that layout.
            final AppActivity activity = AppActivity.getAppActivity();
            if (activity != null && activity.mFrameLayout != null) {
                // View creation and addView must run on the UI thread, so the work is posted
                // there. The lambda is the view factory handed to preLoadView. It wraps the
                // activity in RnActivityTheme and returns an invisible ReactRootView that is
                // already attached to the frame layout.
                activity.runOnUiThread(() -> PaymentRnCacheViewManager.getInstance().preLoadView(activity, () -> {
                    final ContextThemeWrapper reactContext = new ContextThemeWrapper(activity, R.style.RnActivityTheme);
                    ReactRootView react = new ReactRootView(reactContext);
                    react.setVisibility(View.INVISIBLE);
                    activity.mFrameLayout.addView(react);
                    return react;
                }, null));
                // Set as soon as the UI work is posted, not when it runs. A second start call in
                // between therefore does not post another preload.
                isInit = true;
            }
        }
    }

    /**
     * Maps the string code to an environment. For example, "1" gives sandbox and "2" gives
     * staging. "3", the empty default and any unknown value such as "9" all give production.
     */
    private static AviaPaymentEnvironment getpaymentMode(String paymentMode) {

        switch (paymentMode) {
            case "1":
                return AviaPaymentEnvironment.AviaPaymentEnvironmentSandbox;
            case "2":
                return AviaPaymentEnvironment.AviaPaymentEnvironmentStaging;
            case "3":
                return AviaPaymentEnvironment.AviaPaymentEnvironmentProd;
            default:
                return AviaPaymentEnvironment.AviaPaymentEnvironmentProd;
        }
    }

    /**
     * "1" selects DEBUG. "0", an empty string or anything else selects RELEASE.
     */
    private static AviaPaymentLogMode getpaymentLogMode(String mode) {
        switch (mode) {
            case "0":
                return AviaPaymentLogMode.RELEASE;
            case "1":
                return AviaPaymentLogMode.DEBUG;
            default:
                return AviaPaymentLogMode.RELEASE;
        }
    }

    /**
     * Both arguments are JSON strings parsed with Gson. The request is parsed first, then the
     * product, and the cashier is shown over the app activity.
     */
    static void presentPayment(String product, String request) {
        Log.i(TAG, "打开收银台,product 为:" + product);
        Log.i(TAG, "打开收银台,request为:" + request);
        // This flag is set before presenting and is cleared in aviaPaymentControllerDidDisAppear,
        // so it stays true for the whole time the cashier is shown; a failed present clears it.
        Cocos2dxActivity._skipPause = true;
        try {
            // A malformed request or product string throws here, before presentPayment is reached.
            // The catch then resets the pause flag, so the cashier is never shown with the flag
            // left set.
            AviaPaymentRequest aviaPaymentRequest = GsonUtil.Companion.fromJson(request, AviaPaymentRequest.class);
            AviaPaymentMainProduct productMain = assembleProductMain(product);
            AviaPaymentManager.INSTANCE.presentPayment(AppActivity.getAppActivity(), productMain, aviaPaymentRequest);

        } catch (Throwable e) {

            e.printStackTrace();
            Cocos2dxActivity._skipPause = false;

            getInstance().throwToJS(e.getMessage());

        }

    }

    public static String getBundleVersion() {
        return AviaPaymentManager.INSTANCE.getBundleVersion();
    }

    public static String getVersion() {
        return AviaPaymentManager.INSTANCE.getVersion();
    }

    public static void dismissPayment() {
        AviaPaymentManager.INSTANCE.dismissPayment();
    }


    /**
     * The configuration setters call Kotlin extension functions. From Java these are static
     * methods that take the manager as their first argument.
     */
    public static void setDeviceID(String deviceID) {
        AviaPaymentExtensionConfigKt.setDeviceId(AviaPaymentManager.INSTANCE, deviceID);
    }

    public static void setUniqueDeviceID(String uniqueDeviceID) {
        AviaPaymentExtensionConfigKt.setUniqueDeviceId(AviaPaymentManager.INSTANCE, uniqueDeviceID);
    }

    public static void setPluginPlatform(String platform){
        AviaPaymentExtensionConfigKt.setPluginPlatform(AviaPaymentManager.INSTANCE, platform);
    }

    public static void setPluginVersion(String version){
        AviaPaymentExtensionConfigKt.setPluginVersion(AviaPaymentManager.INSTANCE, version);
    }

    public static void setHotVersion(String version) {
        AviaPaymentExtensionConfigKt.setHotVersion(AviaPaymentManager.INSTANCE, version);
    }

    public static void setTheme(String style) {
    }

    /**
     * Unlike presentPayment, the request is passed on as a raw JSONObject and the pause flag is
     * not touched. Only Exception is caught, so errors still propagate.
     */
    public static void requestPayment(String request) {
        try {
            JSONObject payRequest = new JSONObject(request);
            AviaPaymentManager.INSTANCE.requestPayment(AppActivity.getAppActivity(), payRequest);

        } catch (Exception e) {
            getInstance().throwToJS(e.getMessage());
        }
    }

    private static AviaPaymentMainProduct assembleProductMain(String productMain) {

        // Gson builds the product from the JSON field names. A malformed string throws, and
        // presentPayment catches that.
        return GsonUtil.Companion.fromJson(productMain, AviaPaymentMainProduct.class);
    }

    /**
     * 更新用户令牌
     */
    public static void updateUserToken(String userToken) {

        AviaPaymentManager.INSTANCE.updateUserToken(userToken);
    }

    ///----------------用于渠道的风控令牌参数-----------------
    public static void startForter(String merchantID, String siteID) {
        // Needs the Application object, taken from the current app activity.
        AviaPaymentExtensionForterKt.startForter(AviaPaymentManager.INSTANCE,
                AppActivity.getAppActivity().getApplication(), merchantID, siteID);
    }

    /**
     * The type is the ordinal in TrackType.values(), so reordering that enum changes which
     * action a number means. Out-of-range values are dropped silently here, while the payload
     * overload reports them to JS.
     */
    public static void forterTrack(int type) {

        TrackType[] values = TrackType.values();
        // For example, if TrackType has 5 constants, then 5 and -1 are out of range and return
        // without any call.
        if (type < 0 || type >= values.length) {
           return;
        }
        AviaPaymentExtensionForterKt.trackAction(AviaPaymentManager.INSTANCE, values[type]);
    }

    public static void forterUpdateLocation(double latitude, double longitude, double altitude) {
        // Location requires a provider name. Only latitude, longitude and altitude are set, so the
        // other fields keep their defaults.
        Location location = new Location("custom");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);

        AviaPaymentExtensionForterKt.forterUpdateLocationLatitude(AviaPaymentManager.INSTANCE, location);

    }


    ///----------------用于渠道的riskified令牌参数-----------------

    /**
     * 开启Riskified Beacon服务
     * @param brandId 设置Riskified Beacon服务的BrandId
     * @param beaconId 设置Riskified Beacon服务的beaconId
     */
    public static void startRiskifiedBeacon(String brandId,String beaconId) {
        // Unlike startForter, this passes the activity itself rather than its Application, with a
        // fixed false as the last argument.
        AviaPaymentExtensionRiskFiedKt.startRiskifiedBeacon(AviaPaymentManager.INSTANCE,
                AppActivity.getAppActivity(),brandId,beaconId,false);

    }

    /**
     * 更新Riskified sessionToken服务
     * @param sessionToken sessionToken
     */
    public static void updateRiskifiedSessionToken(String sessionToken) {
        AviaPaymentExtensionRiskFiedKt.updateRiskifiedSessionToken(AviaPaymentManager.INSTANCE, sessionToken);

    }

    /**
     * 同步日志请求
     * @param crashLog 日志
     */
    public static void syncLogRequest(String crashLog) {
        AviaPaymentExtensionRiskFiedKt.syncLogRequest(AviaPaymentManager.INSTANCE, crashLog);

    }


    ///----------------回调cocos的方法-----------------------------

    private native void callBack(String response);

    /**
     * Each callback posts its work to the GL thread, so the native callBack runs on the engine's
     * thread. Here the message is just {"cmd":"paymentManagerDidAppear"}.
     */
    @Override
    public void aviaPaymentControllerDidAppear() {

        //打开RN收银台

        AppActivity.getAppActivity().runOnGLThread(() -> {

            try {

                JSONObject jsBack = new JSONObject();
                jsBack.put("cmd", "paymentManagerDidAppear");
                callBack(jsBack.toString());

            } catch (Throwable e) {

                _instance.throwToJS(e.getMessage());
            }
        });

    }

    @Override
    public void aviaPaymentControllerDidDisAppear() {
        // Cleared right away on the calling thread, before the GL-thread message is posted. That
        // ends the pause suppression set in presentPayment.
        Cocos2dxActivity._skipPause = false;

        //关闭RN收银台
        AppActivity.getAppActivity().runOnGLThread(() -> {
            try {

                JSONObject jsBack = new JSONObject();
                jsBack.put("cmd", "paymentManagerDidDisappear");
                callBack(jsBack.toString());

            } catch (Throwable e) {

                _instance.throwToJS(e.getMessage());
            }
        });
    }

    @Override
    public void paymentDidClickCustomEvent(@NonNull String customEvent) {

        AppActivity.getAppActivity().runOnGLThread(() -> {
            try {
                JSONObject jsBack = new JSONObject();
                jsBack.put("cmd", "paymentManagerDidClickCustomEvent");

                JSONObject data = new JSONObject();
                // customEvent must itself be JSON object text. For example, {"id":1} produces
                // {"cmd":"paymentManagerDidClickCustomEvent","data":{"customEvent":{"id":1}}}.
                // Text that is not a JSON object throws, and the error goes to throwToJS.
                data.put("customEvent", new JSONObject(customEvent));
                jsBack.put("data", data);
                callBack(jsBack.toString());


            } catch (Exception e) {
                _instance.throwToJS(e.getMessage());
            }
        });
    }

    @Override
    public void paymentManagerDeposit(@Nullable AviaPaymentInfo paymentInfo, @Nullable AviaPaymentMainProduct productMain) {


        //充值流程

        AppActivity.getAppActivity().runOnGLThread(() -> {
            try {
                JSONObject jsBack = new JSONObject();
                jsBack.put("cmd", "paymentManagerDeposit");

                // A null argument just leaves its key out. With both arguments null, the message
                // carries "data":{}.
                JSONObject data = new JSONObject();
                if (paymentInfo != null) {
                    data.put("paymentInfo", new JSONObject(paymentInfo.toJson()));
                }

                if (productMain != null) {
                    data.put("productInfo", new JSONObject(productMain.toJson()));
                }

                jsBack.put("data", data);
                callBack(jsBack.toString());


            } catch (Exception e) {
                _instance.throwToJS(e.getMessage());
            }
        });
    }


    @Override
    public void paymentManagerDidComplete(@Nullable AviaPaymentInfo paymentInfo, @Nullable AviaPaymentMainProduct productMain, @Nullable AviaException error) {

        AppActivity.getAppActivity().runOnGLThread(() -> {


            try {

                // When an error is present, its code and message go under "error" instead of
                // "data", and any paymentInfo or product passed alongside it is not sent.
                if (error != null) {

                    //出错处理

                    JSONObject jsBack = new JSONObject();
                    jsBack.put("cmd", "paymentManagerDidComplete");

                    JSONObject data = new JSONObject();
                    // For example, an error with code 1001 and message "x" produces
                    // {"cmd":"paymentManagerDidComplete","error":{"code":1001,"message":"x"}}.
                    data.put("code", error.getCode());
                    data.put("message", error.getMessage());
                    jsBack.put("error", data);

                    callBack(jsBack.toString());

                } else {

                    JSONObject jsBack = new JSONObject();
                    jsBack.put("cmd", "paymentManagerDidComplete");

                    JSONObject data = new JSONObject();
                    if (paymentInfo != null) {
                        data.put("paymentInfo", new JSONObject(paymentInfo.toJson()));
                    }

                    if (productMain != null) {
                        data.put("productInfo", new JSONObject(productMain.toJson()));
                    }

                    jsBack.put("data", data);
                    callBack(jsBack.toString());

                }

            } catch (Exception e) {

                _instance.throwToJS(e.getMessage());

            }
        });
    }


    //抛错
    public void throwToJS(String reason) {

        // Every error path in this class ends here. For example, a null reason produces
        // {"cmd":"throwError","data":{"reason":"unknown"}}. If building or sending this message
        // fails, the empty catch swallows it, so the method never throws back to its caller.
        try {

            JSONObject jsBack = new JSONObject();
            jsBack.put("cmd", "throwError");

            JSONObject data = new JSONObject();
            data.put("reason", reason == null ? "unknown" : reason);
            jsBack.put("data", data);
            callBack(jsBack.toString());

        } catch (Exception e) {

        }

    }

    /**
     * Uses the same ordinal lookup as the one-argument forterTrack, but also passes the payload.
     * For example, type -1 sends "actionType is invalid. value is =-1" to the script side and
     * makes no tracking call.
     */
    public static void forterTrack(int type, String payload) {
        TrackType[] values = TrackType.values();
        if (type < 0 || type >= values.length) {
            getInstance().throwToJS("actionType is invalid. value is =" + type);
            return;
        }
        AviaPaymentExtensionForterKt.trackAction(AviaPaymentManager.INSTANCE, values[type], payload);
    }


    ///------------------------用于渠道的forter 风控服务----------------------------------

    /**
     * 设置Forter的账户ID
     *
     * @param iOSAccountId 账户ID
     * @param type         0、MercantID
     *                     1、FacebookId
     *                     2、googleId
     *                     3、twitterId
     */
    public static void setForterAccountInfo(String iOSAccountId, int type) {
        // The integer type is converted to an AccountKey before the call, so every int is
        // accepted. Values outside 0 to 3 fall back to OTHER.
        AviaPaymentExtensionForterKt.setForterAccountID(AviaPaymentManager.INSTANCE, iOSAccountId, getForterAccountIdType(type));
    }

    /**
     * 将type（cocos2d-x)转换为android
     *
     * @param type 账户类型
     */
    private static AccountKey getForterAccountIdType(int type) {

        AccountKey forterAccountIdType;
        // Codes 0 to 3 each map to their own named key in the order listed. Any other value, such
        // as 4 or -1, maps to OTHER.
        switch (type) {
            case 0:
                forterAccountIdType = AccountKey.MERCHANT_ACCOUNT_ID;
                break;
            case 1:
                forterAccountIdType = AccountKey.FACEBOOK_ID;
                break;
            case 2:
                forterAccountIdType = AccountKey.GOOGLE_ID;
                break;
            case 3:
                forterAccountIdType = AccountKey.TWITTER_ID;
                break;
            default:
                forterAccountIdType = AccountKey.OTHER;
                break;
        }

        return forterAccountIdType;
    }
}
