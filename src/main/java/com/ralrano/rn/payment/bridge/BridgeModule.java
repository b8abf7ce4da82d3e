/*
 * React Native native module that connects the JavaScript payment screen to the native payment
 * stack. JavaScript calls the @ReactMethod entry points to read configuration, encrypt card data,
 * build headers and risk data, fetch location, create orders and launch the Venmo, PayPal and
 * Google Pay activities. Each asynchronous call parks its Promise in a per-channel field, and a
 * later EventBus event or permission callback settles that Promise and nulls the field. In the
 * other direction, native code pushes events to JavaScript through the device event emitter, and
 * the static start flags hold back the present event until JavaScript has called start.
 */
package com.ralrano.rn.payment.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralrano.rn.payment.api.AviaPaymentManager;
import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment;
import com.ralrano.rn.payment.api.enums.AviaPaymentLogMode;
import com.ralrano.rn.payment.api.enums.AviaPaymentMethod;
import com.ralrano.rn.payment.api.model.AviaException;
import com.ralrano.rn.payment.api.model.AviaPaymentInfo;
import com.ralrano.rn.payment.api.model.AviaPaymentMainProduct;
import com.ralrano.rn.payment.eventbus.CreateOrderRspEvent;
import com.ralrano.rn.payment.eventbus.FinishActivityEvent;
import com.ralrano.rn.payment.eventbus.PaySDKResultEvent;
import com.ralrano.rn.payment.helper.BridgeHelper;
import com.ralrano.rn.payment.helper.GameConfigHelper;
import com.ralrano.rn.payment.helper.TokenHelper;
import com.ralrano.rn.payment.helper.TrackHelper;
import com.ralrano.rn.payment.helper.VersionHelper;
import com.ralrano.rn.payment.paysdk.GooglePayActivity;
import com.ralrano.rn.payment.paysdk.PayPalActivity;
import com.ralrano.rn.payment.paysdk.VenmoActivity;
import com.ralrano.rn.payment.utils.DeviceUtil;
import com.ralrano.rn.payment.utils.GsonUtil;
import com.ralrano.rn.payment.utils.IpUtil;
import com.ralrano.rn.payment.utils.LogUtil;
import com.ralrano.rn.payment.utils.NetworkUtil;
import com.ralrano.rn.payment.utils.RsaUtil;
import com.ralrano.rn.payment.utils.VersionUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module registered under MODULE_NAME. It holds at most one pending Promise per channel, and a
 * second call on the same channel replaces the first one, which this class then no longer settles.
 * The host must call afterLocationPermission or afterGPSLocationPermission when the permission
 * dialog returns, or those flows stop waiting for the user.
 */
public class BridgeModule extends ReactContextBaseJavaModule {
    private final static String TAG = "BridgeModule";

    /**
     * Request codes passed to requestPermissions so the two permission results can be told apart:
     * 1001 resumes order creation and 1002 resumes getGPS.
     */
    public static final int REQUEST_CODE_LOCATION = 1001;
    public static final int REQUEST_CODE_GPS_LOCATION = 1002; // GPS位置权限请求码

    /**
     * Pending Google Pay call, settled by handleGooglePayResult or cleared on any launch failure
     * in toGooglePay.
     */
    private Promise googlePayPromise;
    /**
     * Pending Venmo and PayPal calls, settled by onEvent(PaySDKResultEvent), which clears both
     * fields after every non-Google Pay result.
     */
    private Promise venmoPromise;
    private Promise paypalPromise;
    /**
     * Pending getGPS call; whichever of the permission callback, cached location, listener or
     * timeout reaches it first settles it and nulls it, so later paths see null and skip it.
     */
    private Promise gpsPromise; // GPS权限请求Promise
    /**
     * Package-private pending createOrder call; onEvent(CreateOrderRspEvent) settles it, as do a
     * permission denial or a failure in afterCreateOrder.
     */
    Promise createOrderPromise;

    /**
     * Raw JSON strings from the last createOrder call, kept so afterCreateOrder can parse them
     * after a permission prompt; toVenmo also reads the product for its report map.
     */
    private String mCreateOrderProduct;
    private String mCreateOrderPaymentInfo;

    // Error codes
    private static final String ERROR_GPS_REJECT = "E_GPS_REJECT";
    private static final String ERROR_GPS_FOREVER_REJECT = "E_GPS_FOREVER_REJECT";

    /**
     * Set once JavaScript calls start and never reset here; volatile because these statics are
     * read and written from both the bridge thread and the caller of presentPaymentReactViewWrap.
     */
    public static volatile boolean rnStarted = false; // 标记rn是否启动过
    /**
     * Raised by presentPaymentReactViewWrap while JavaScript has not started, and consumed by
     * start, which then emits the present event.
     */
    public static volatile boolean sendPaymentByStart = false; // rn未启动时，需要在启动后再发送支付事件
    /**
     * Handed to JavaScript unchanged as "extendData" in getInitData; an empty object until
     * setInitExtendData is called.
     */
    private static volatile JSONObject initExtendData = new JSONObject();
    public static final String MODULE_NAME = "AviaPaymentBridge";


    public BridgeModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Drops every pending Promise without settling it, so results that arrive after a dismiss find
     * null fields and are ignored.
     */
    private void clear() {
        this.createOrderPromise = null;
        this.paypalPromise = null;
        this.venmoPromise = null;
        this.googlePayPromise = null;
        this.gpsPromise = null;
    }

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public void initialize() {
        LogUtil.Companion.e(TAG, "initialize调用");
        super.initialize();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        LogUtil.Companion.e(TAG, "onCatalystInstanceDestroy调用");
        super.onCatalystInstanceDestroy();
        // The isRegistered guard keeps teardown from unregistering a subscriber that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public static void setInitExtendData(JSONObject initExtendData) {
        BridgeModule.initExtendData = initExtendData;
    }

    /**
     * Maps the configured environment to the numeric string sent to JavaScript: Test "0", Sandbox
     * "1", Staging "2", and every other value "3". A null mode makes the switch throw
     * NullPointerException, which start and getInitData turn into a rejection.
     */
    private String getPaymentMode() {
        AviaPaymentEnvironment paymentMode = GameConfigHelper.INSTANCE.getGameConfig().getPaymentMode();
        switch (paymentMode) {
            case AviaPaymentEnvironmentTest:
                return "0";
            case AviaPaymentEnvironmentSandbox:
                return "1";
            case AviaPaymentEnvironmentStaging:
                return "2";
            default:
                return "3";
        }
    }

    /**
     * Same branches as getPaymentMode but with names; getInitData sends both, so the two mappings
     * must stay in step.
     */
    private String getEnv() {
        AviaPaymentEnvironment paymentMode = GameConfigHelper.INSTANCE.getGameConfig().getPaymentMode();
        switch (paymentMode) {
            case AviaPaymentEnvironmentTest:
                return "test";
            case AviaPaymentEnvironmentSandbox:
                return "sandbox";
            case AviaPaymentEnvironmentStaging:
                return "staging";
            default:
                return "prod";
        }
    }

    /**
     * Only fine location counts, so a user who granted only coarse location still gets the
     * permission prompt.
     */
    private Boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * First call from JavaScript: marks the runtime as started, records the bundle version, and
     * resolves the base config. If a present request was held back, it emits that event only after
     * the Promise has been resolved.
     */
    @ReactMethod
    public void start(String extendData, Promise promise) {
        rnStarted = true;

        // 解析并保存bundle版本
        try {
            // Malformed extendData is only logged, and the config below is still returned; a
            // missing or empty bundleVersion leaves the stored version unchanged.
            JSONObject json = new JSONObject(extendData);
            String bundleVersion = json.optString("bundleVersion", "");
            if (!bundleVersion.isEmpty()) {
                VersionHelper.INSTANCE.setRnLastVersion(bundleVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONObject json = new JSONObject();
            GameConfigHelper helper = GameConfigHelper.INSTANCE;
            json.put("appID", helper.getAppId());
            json.put("userToken", TokenHelper.INSTANCE.getBizToken());
            json.put("sourceFlag", helper.getGameConfig().getSourceFlag());
            json.put("environment", getPaymentMode());
            // logMode is "0" only for RELEASE and "1" for every other log mode.
            json.put("logMode", helper.getGameConfig().getLogMode() == AviaPaymentLogMode.RELEASE ? "0" : "1");
            promise.resolve(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("E_VERSION", e);
        }

        // The flag is cleared before the emit, so a repeated start does not present the view
        // twice.
        if (sendPaymentByStart) {
            sendPaymentByStart = false;
            presentPaymentReactView();
        }
    }

    /**
     * Posts FinishActivityEvent to close the hosting screen, then forgets every pending Promise
     * without settling it.
     */
    @ReactMethod
    public void dismiss() {
        LogUtil.Companion.i(TAG, "dismiss调用");
        EventBus.getDefault().post(new FinishActivityEvent());
        clear();
    }

    /**
     * Same behaviour as dismiss under the name the JavaScript side may call instead.
     */
    @ReactMethod
    public void dismissPaymentNativeContainer() {
        LogUtil.Companion.i(TAG, "dismiss调用");
        EventBus.getDefault().post(new FinishActivityEvent());
        clear();
    }

    /**
     * Returns the full init payload: language, currency, env name, optional product and request,
     * extendData, and a config block with keys and modes. Objects are serialized with Gson and
     * re-parsed, so they arrive nested as JSON objects rather than as quoted strings.
     */
    @ReactMethod
    public void getInitData(String extendData, Promise promise) {
        // 解析并保存热更新版本
        try {
            JSONObject json = new JSONObject(extendData);
            String hotVersion = json.optString("hotVersion", "");
            if (!hotVersion.isEmpty()) {
                // hotVersion goes to the same setter as bundleVersion in start, so whichever of
                // the two calls runs last sets the stored version.
                VersionHelper.INSTANCE.setRnLastVersion(hotVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            LogUtil.Companion.i(TAG, "getInitData调用,data 为:" + extendData);
            JSONObject result = new JSONObject();
            GameConfigHelper helper = GameConfigHelper.INSTANCE;
            result.put("lang", helper.getGameConfig().getLang());
            result.put("currencyCode", helper.getGameConfig().getCurrencyCode());
            result.put("env", getEnv());
            // The product and request keys are omitted when null, so JavaScript must treat them as
            // optional.
            if (BridgeHelper.gameProduct != null) {
                result.put("product", new JSONObject(GsonUtil.Companion.toJson(BridgeHelper.gameProduct)));
            }
            result.put("extendData", initExtendData);

            JSONObject config = new JSONObject();
            config.put("appID", helper.getAppId());
            config.put("accessKey", helper.getAk());
            config.put("secretKey", helper.getSk());
            config.put("sourceFlag", helper.getGameConfig().getSourceFlag());
            config.put("paymentMode", getPaymentMode());
            config.put("logMode", helper.getGameConfig().getLogMode() == AviaPaymentLogMode.RELEASE ? "0" : "1");
            result.put("config", config);

            if (BridgeHelper.INSTANCE.getPayRequest() != null) {
                result.put("request", new JSONObject(GsonUtil.Companion.toJson(BridgeHelper.INSTANCE.getPayRequest())));
            }

            promise.resolve(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("E_VERSION", e);
        }
    }

    /**
     * Delegates to RsaUtil.encrypt; any exception rejects with the same E_VERSION code the config
     * calls use.
     */
    @ReactMethod
    public void encryptCard(String args, Promise promise) {
        try {
            LogUtil.Companion.i(TAG, "encrypt调用");
            promise.resolve(RsaUtil.encrypt(args));
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("E_VERSION", e);
        }
    }

    /**
     * The header content is produced entirely by BridgeHelper from the given body and the
     * application context.
     */
    @ReactMethod
    public void getHttpHeader(String body, Promise promise) {
        try {
            LogUtil.Companion.i(TAG, "getHttpHeader,接收到的 body 为:" + body);
            promise.resolve(BridgeHelper.INSTANCE.getHttpHeader(getReactApplicationContext(), body));
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("E_VERSION", e);
        }
    }

    /**
     * Builds the same risk fields as afterCreateOrder, minus the paste values that only the
     * JavaScript payment info carries, and resolves them as Gson JSON. This method has no try
     * block, so an exception thrown while collecting device data leaves the method without
     * settling the Promise.
     */
    @ReactMethod
    public void getRiskInfo(Promise promise) {
        LogUtil.Companion.i(TAG, "getRiskInfo调用");
        AviaPaymentInfo.AviaPaymentRiskInfo riskInfo = new AviaPaymentInfo.AviaPaymentRiskInfo();
        GameConfigHelper helper = GameConfigHelper.INSTANCE;
        riskInfo.setCybsSessionId(helper.getGameConfig().getCyberSourceSessionId());
        riskInfo.setForterMobileUid(helper.getGameConfig().getForterId());
        riskInfo.setRiskifiedSessionId(helper.getGameConfig().getRiskifiedSessionId());

        AviaPaymentInfo.AviaPaymentRiskInfo.RiskInfoReqCustomParams customParams = new AviaPaymentInfo.AviaPaymentRiskInfo.RiskInfoReqCustomParams();
        // The cached GPS string is whatever afterGetGPS last stored, in "longitude latitude"
        // order.
        customParams.setGps(helper.getGameConfig().getGps());
        customParams.setIp(IpUtil.Companion.getIpAddress(getReactApplicationContext()));
        customParams.setDeviceId(helper.getGameConfig().getDeviceId());
        customParams.setUniqueDeviceId(helper.getGameConfig().getUniqueDeviceId());
        customParams.setAppVersion(VersionUtil.Companion.getVersionName(getReactApplicationContext()));
        customParams.setMobileOsLanguage(DeviceUtil.Companion.getMobileOsLanguage());
        customParams.setRoot(DeviceUtil.Companion.isDeviceRooted());
        customParams.setSimulate(DeviceUtil.Companion.isEmulator());
        customParams.setMobileOsVersion(DeviceUtil.Companion.getMobileOsVersion());
        customParams.setNetworkType(NetworkUtil.Companion.getNetworkType(getReactApplicationContext()));
        customParams.setWifiName(NetworkUtil.Companion.getWifiName(getReactApplicationContext()));
        customParams.setUserAgent(DeviceUtil.Companion.getUserAgent(getReactApplicationContext()));
        riskInfo.setRiskInfoReqCustomParams(customParams);

        promise.resolve(GsonUtil.Companion.toJson(riskInfo));
    }


    /**
     * Rejects at once when there is no Activity. Otherwise it stores the Promise before the
     * permission check, because the permission callback has to find it. Without the permission the
     * flow continues in afterGPSLocationPermission; with it, afterGetGPS runs directly.
     */
    @ReactMethod
    public void getGPS(Promise promise) {
        try {
            LogUtil.Companion.i(TAG, "getGPS调用");
            Activity cr = this.getCurrentActivity();
            LogUtil.Companion.d(TAG, "activity为:" + cr);
            if (cr == null) {
                LogUtil.Companion.e(TAG, "getGPS: Activity为空，无法继续操作");
                promise.reject("E_NO_ACTIVITY", "Activity reference is null. Please ensure the GPS access is properly initialized.");
                return;
            }

            // Must be set before requestGPSLocationPermission, which returns before the user
            // answers.
            this.gpsPromise = promise;
            // 检查GPS权限
            if (!hasLocationPermission(cr)) {
                LogUtil.Companion.e(TAG, "没有GPS权限，请求权限");
                requestGPSLocationPermission(cr);
                return;
            }

            afterGetGPS();
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("E_GPS_ERROR", e);
        }
    }

    /**
     * Stores the Promise and both raw strings before the permission check, so afterCreateOrder can
     * read them whether it runs now or from afterLocationPermission. The Promise is not resolved
     * here; the order response event resolves it later.
     */
    @ReactMethod
    public void createOrder(String product, String paymentInfo, Promise promise) {
        LogUtil.Companion.i(TAG, "createOrder调用");
        Activity cr = this.getCurrentActivity();
        LogUtil.Companion.d(TAG, "activity为:" + cr);
        if (cr == null) {
            LogUtil.Companion.e(TAG, "createOrder: Activity为空，无法继续操作");
            promise.reject("E_NO_ACTIVITY", "Activity reference is null. Please ensure the payment screen is properly initialized.");
            return;
        }

        this.createOrderPromise = promise;
        this.mCreateOrderProduct = product;
        this.mCreateOrderPaymentInfo = paymentInfo;

        // 检查位置权限
        if (!hasLocationPermission(cr)) {
            LogUtil.Companion.e(TAG, "没有权限，请求权限");
            requestLocationPermission(cr);
            return;
        }

        afterCreateOrder();
    }

    /**
     * Expects amount, clientToken and merchantId in data; getString throws for a missing key,
     * which rejects with E_JSON_PARSE. The Venmo Promise is stored before the Activity check, and
     * the Activity reports its outcome through PaySDKResultEvent.
     */
    @ReactMethod
    public void toVenmo(String data, Promise promise) {
        LogUtil.Companion.i(TAG, "toVenmo调用，data 为:" + data);
        try {
            this.venmoPromise = promise;
            Activity cr = this.getCurrentActivity();
            if (cr == null) {
                LogUtil.Companion.e(TAG, "toVenmo: Activity为空，无法启动Venmo");
                promise.reject("E_NO_ACTIVITY", "Activity reference is null. Cannot start Venmo payment.");
                return;
            }

            JSONObject jsonData = new JSONObject(data);
            String usdAmount = jsonData.getString("amount");
            String clientToken = jsonData.getString("clientToken");
            String merchantid = jsonData.getString("merchantId");

            // The static report map is rebuilt on every call, so values from an earlier launch
            // never carry over; the product id comes from the last createOrder product, if one
            // parses.
            VenmoActivity.reportMap = new HashMap<>();
            VenmoActivity.reportMap.put("payment_channel", "Venmo");
            VenmoActivity.reportMap.put("payment_gateway", "Braintree");
            if (this.mCreateOrderProduct != null) {
                AviaPaymentMainProduct product = GsonUtil.Companion.fromJson(this.mCreateOrderProduct, AviaPaymentMainProduct.class);
                if (product != null) {
                    VenmoActivity.reportMap.put("deposit_id_product", product.getProductID());
                }
            }

            VenmoActivity.startVenmoActivity(cr, clientToken, usdAmount, merchantid);
        } catch (JSONException e) {
            e.printStackTrace();
            promise.reject("E_JSON_PARSE", "Failed to parse Venmo data: " + e.getMessage());
        }
    }

    /**
     * Expects amount and clientToken; a missing key or any launch failure rejects with
     * E_PAYPAL_ERROR, and the result later arrives as a PAYPAL PaySDKResultEvent.
     */
    @ReactMethod
    public void toPaypal(String data, Promise promise) {
        LogUtil.Companion.i(TAG, "toPaypal,data:" + data);
        try {
            this.paypalPromise = promise;
            Activity cr = this.getCurrentActivity();
            if (cr == null) {
                LogUtil.Companion.e(TAG, "toPaypal: Activity为空，无法启动PayPal");
                promise.reject("E_NO_ACTIVITY", "Activity reference is null. Cannot start PayPal payment.");
                return;
            }

            JSONObject jsonData = new JSONObject(data);
            String usdAmount = jsonData.getString("amount");
            String clientToken = jsonData.getString("clientToken");
            PayPalActivity.startActivity(cr, clientToken, usdAmount);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("E_PAYPAL_ERROR", "Failed to start PayPal: " + e.getMessage());
        }
    }

    /**
     * Unlike the Venmo and PayPal launchers, every failure path here also clears googlePayPromise,
     * so a later result event cannot resolve a Promise that was already rejected.
     */
    @ReactMethod
    public void toGooglePay(String data, Promise promise) {
        LogUtil.Companion.i(TAG, "toGooglePay, data:" + data);
        try {
            this.googlePayPromise = promise;
            Activity cr = this.getCurrentActivity();
            if (cr == null) {
                LogUtil.Companion.e(TAG, "toGooglePay: Activity为空，无法启动Google Pay");
                promise.reject("E_NO_ACTIVITY", "Activity reference is null. Cannot start Google Pay payment.");
                this.googlePayPromise = null;
                return;
            }

            JSONObject jsonData = new JSONObject(data);
            // optString returns "" for a missing key, so a missing payUrl and an empty one both
            // take the rejection branch.
            String payUrl = jsonData.optString("payUrl", "");
            if (TextUtils.isEmpty(payUrl)) {
                promise.reject("E_GOOGLE_PAY_ERROR", "payUrl is empty");
                this.googlePayPromise = null;
            } else {
                GooglePayActivity.startActivity(cr, payUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("E_GOOGLE_PAY_ERROR", "Failed to start Google Pay: " + e.getMessage());
            this.googlePayPromise = null;
        }
    }

    /**
     * Final result reported by JavaScript and forwarded to the delegate. An error is built only
     * when the JSON has both code and message; for example {"code":5,"message":"x"} becomes
     * AviaException("x", 5), while {"message":"x"} or invalid JSON passes a null error. Nothing
     * happens when no delegate is set.
     */
    @ReactMethod
    public void paymentComplete(String product, String paymentInfo, String error) {
        LogUtil.Companion.i(TAG, "paymentComplete,error:" + error + "\n,paymentInfo:" + paymentInfo + "\n,product:" + product);
        AviaPaymentMainProduct paymentMainProduct = GsonUtil.Companion.fromJson(product, AviaPaymentMainProduct.class);
        AviaPaymentInfo aviaPaymentInfo = GsonUtil.Companion.fromJson(paymentInfo, AviaPaymentInfo.class);

        AviaException aviaError = null;
        if (error != null) {
            try {
                JSONObject errorJson = new JSONObject(error);
                if (errorJson.has("code") && errorJson.has("message")) {
                    aviaError = new AviaException(errorJson.optString("message"), errorJson.optInt("code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (AviaPaymentManager.INSTANCE.getDelegate() != null) {
            AviaPaymentManager.INSTANCE.getDelegate().paymentManagerDidComplete(aviaPaymentInfo, paymentMainProduct, aviaError);
        }
    }

    /**
     * Passes the event string through to the delegate unchanged and ignores it when no delegate is
     * set.
     */
    @ReactMethod
    public void clickCustomEvent(String customEvent) {
        LogUtil.Companion.i(TAG, "clickCustomEvent");
        if (AviaPaymentManager.INSTANCE.getDelegate() != null) {
            AviaPaymentManager.INSTANCE.getDelegate().paymentDidClickCustomEvent(customEvent);
        }
    }

    /**
     * properties must be a JSON object string; invalid JSON is only logged and the event is not
     * tracked.
     */
    @ReactMethod
    public void track(String eventName, String abtestId, String properties) {
        LogUtil.Companion.i(TAG, "track " + eventName + " " + abtestId + " " + properties);
        try {
            Context context = getReactApplicationContext().getApplicationContext();
            JSONObject jsonObject = new JSONObject(properties);
            TrackHelper.INSTANCE.track(context, eventName, abtestId, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 请求定位权限
    private void requestLocationPermission(Activity activity) {
        // 统计请求
        JSONObject bury = new JSONObject();
        // Both request helpers send this same tracking event before the system prompt; only the
        // request code differs between them.
        TrackHelper.INSTANCE.track(activity, "deposit_system_location_show", bury);

        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
    }

    // 请求gps定位权限
    private void requestGPSLocationPermission(Activity activity) {
        // 统计请求
        JSONObject bury = new JSONObject();
        TrackHelper.INSTANCE.track(activity, "deposit_system_location_show", bury);

        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_GPS_LOCATION);
    }

    // Activity权限回调处理
    public void afterLocationPermission(boolean flag) {
        LogUtil.Companion.d(TAG, "afterLocationPermission: " + flag);
        if (flag) {
            afterCreateOrder();
        } else if (this.createOrderPromise != null) {
            this.createOrderPromise.reject("permission_denied", new RuntimeException("permission denied"));
            this.createOrderPromise = null;
        }
    }

    /**
     * Public counterpart for REQUEST_CODE_GPS_LOCATION: a grant fetches the location, and a denial
     * rejects the pending call with one of two codes so JavaScript can tell whether asking again
     * is possible.
     */
    public void afterGPSLocationPermission(boolean flag) {
        LogUtil.Companion.d(TAG, "afterGPSLocationPermission: " + flag);
        if (flag) {
            afterGetGPS();
        } else if (this.gpsPromise != null) {
            Activity currentActivity = this.getCurrentActivity();
            if (currentActivity != null) {
                // 检查是否被永久拒绝
                boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                        currentActivity, Manifest.permission.ACCESS_FINE_LOCATION);

                // After a denial, a rationale result of true means the system would show the
                // prompt again, so the plain reject code is used; false covers "don't ask again"
                // and policy blocks.
                if (shouldShowRationale) {
                    // 用户拒绝了权限但没有选择"不再询问"，用户可以再次被请求权限
                    LogUtil.Companion.e(TAG, "GPS权限被拒绝，用户可以再次被请求权限");
                    this.gpsPromise.reject(ERROR_GPS_REJECT, "GPS permission denied");
                } else {
                    // 用户选择了"不再询问"或者是第一次请求，权限被永久拒绝
                    LogUtil.Companion.e(TAG, "GPS权限被永久拒绝或首次请求");
                    this.gpsPromise.reject(ERROR_GPS_FOREVER_REJECT, "GPS permission permanently denied");
                }
            } else {
                // 如果Activity为空，默认返回普通拒绝
                this.gpsPromise.reject(ERROR_GPS_REJECT, "GPS permission denied - no activity");
            }
            // Cleared on every denial branch so that no later location path settles the Promise a
            // second time.
            this.gpsPromise = null;
        }
    }

    /**
     * Parses the stored product and payment info with Gson and rebuilds the risk info from config
     * and device data. Of the risk data JavaScript sent, it keeps only the three paste values. It
     * then hands the order to the delegate's paymentManagerDeposit. Any exception rejects the
     * pending createOrder call with E_VERSION.
     */
    private void afterCreateOrder() {
        LogUtil.Companion.i(TAG, "afterCreateOrder调用");
        try {
            AviaPaymentMainProduct product = GsonUtil.Companion.fromJson(this.mCreateOrderProduct, AviaPaymentMainProduct.class);
            AviaPaymentInfo paymentInfo = GsonUtil.Companion.fromJson(this.mCreateOrderPaymentInfo, AviaPaymentInfo.class);
            AviaPaymentInfo.AviaPaymentRiskInfo aviaPaymentRiskInfo = new AviaPaymentInfo.AviaPaymentRiskInfo();
            GameConfigHelper helper = GameConfigHelper.INSTANCE;
            aviaPaymentRiskInfo.setCybsSessionId(helper.getGameConfig().getCyberSourceSessionId());
            aviaPaymentRiskInfo.setForterMobileUid(helper.getGameConfig().getForterId());
            aviaPaymentRiskInfo.setRiskifiedSessionId(helper.getGameConfig().getRiskifiedSessionId());

            AviaPaymentInfo.AviaPaymentRiskInfo.RiskInfoReqCustomParams customParams = new AviaPaymentInfo.AviaPaymentRiskInfo.RiskInfoReqCustomParams();
            // A second parse with org.json reaches the nested riskInfo.riskInfoReqCustomParams
            // object directly; each paste key is copied only when present.
            JSONObject paymentInfoJson = new JSONObject(this.mCreateOrderPaymentInfo);
            if (paymentInfoJson.has("riskInfo")) {
                JSONObject riskInfo = paymentInfoJson.getJSONObject("riskInfo");
                if (riskInfo.has("riskInfoReqCustomParams")) {
                    JSONObject riskInfoReqCustomParams = riskInfo.getJSONObject("riskInfoReqCustomParams");
                    if (riskInfoReqCustomParams.has("pasteCardNum")) {
                        customParams.setPasteCardNum(riskInfoReqCustomParams.getString("pasteCardNum"));
                    }
                    if (riskInfoReqCustomParams.has("pasteCvv")) {
                        customParams.setPasteCvv(riskInfoReqCustomParams.getString("pasteCvv"));
                    }
                    if (riskInfoReqCustomParams.has("pasteExpireDate")) {
                        customParams.setPasteExpireDate(riskInfoReqCustomParams.getString("pasteExpireDate"));
                    }
                }
            }

            customParams.setGps(helper.getGameConfig().getGps());
            customParams.setIp(IpUtil.Companion.getIpAddress(getReactApplicationContext()));
            customParams.setDeviceId(helper.getGameConfig().getDeviceId());
            customParams.setUniqueDeviceId(helper.getGameConfig().getUniqueDeviceId());
            customParams.setAppVersion(VersionUtil.Companion.getVersionName(getReactApplicationContext()));
            customParams.setMobileOsLanguage(DeviceUtil.Companion.getMobileOsLanguage());
            customParams.setRoot(DeviceUtil.Companion.isDeviceRooted());
            customParams.setSimulate(DeviceUtil.Companion.isEmulator());
            customParams.setMobileOsVersion(DeviceUtil.Companion.getMobileOsVersion());
            customParams.setNetworkType(NetworkUtil.Companion.getNetworkType(getReactApplicationContext()));
            customParams.setWifiName(NetworkUtil.Companion.getWifiName(getReactApplicationContext()));
            customParams.setUserAgent(DeviceUtil.Companion.getUserAgent(getReactApplicationContext()));

            aviaPaymentRiskInfo.setRiskInfoReqCustomParams(customParams);
            // Replaces whatever riskInfo Gson parsed from the JavaScript payload with the risk
            // object assembled here.
            paymentInfo.setRiskInfo(aviaPaymentRiskInfo);

            // Without a delegate no deposit is made, and the createOrder Promise stays pending
            // until a dismiss clears it.
            if (AviaPaymentManager.INSTANCE.getDelegate() != null) {
                AviaPaymentManager.INSTANCE.getDelegate().paymentManagerDeposit(paymentInfo, product);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.createOrderPromise != null) {
                this.createOrderPromise.reject("E_VERSION", e);
            }
        }
    }

    /**
     * Checks run in order: an Activity exists, the location service exists, and at least one of
     * the GPS or network providers is on. It then answers from the last known fix, or requests a
     * single update guarded by a 30-second timeout. Every exit settles gpsPromise at most once and
     * nulls it.
     */
    private void afterGetGPS() {
        LogUtil.Companion.i(TAG, "afterGetGPS调用");
        try {
            Activity activity = this.getCurrentActivity();
            if (activity == null) {
                if (this.gpsPromise != null) {
                    this.gpsPromise.reject("E_NO_ACTIVITY", "Activity reference is null");
                    this.gpsPromise = null;
                }
                return;
            }

            // 检查并获取系统服务
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                if (this.gpsPromise != null) {
                    this.gpsPromise.reject("E_GPS_FOREVER_REJECT", "Location service is not available");
                    this.gpsPromise = null;
                }
                return;
            }

            // 检查GPS服务是否开启
            boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Disabled location services reuse E_GPS_FOREVER_REJECT, so JavaScript receives the
            // same code as for a permanently denied permission.
            if (!isGpsEnabled && !isNetworkEnabled) {
                if (this.gpsPromise != null) {
                    this.gpsPromise.reject("E_GPS_FOREVER_REJECT", "Location services are disabled");
                    this.gpsPromise = null;
                }
                return;
            }

            // 创建位置监听器
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    try {
                        JSONObject locationObj = new JSONObject();
                        String latitude = String.valueOf(location.getLatitude());
                        String longitude = String.valueOf(location.getLongitude());
                        locationObj.put("latitude", latitude);
                        locationObj.put("longitude", longitude);
                        locationObj.put("altitude", String.valueOf(location.getAltitude()));

                        // 缓存GPS信息到GameConfigHelper
                        GameConfigHelper.INSTANCE.getGameConfig().setGps(String.format("%s %s", longitude, latitude));

                        LogUtil.Companion.i(TAG, "GPS获取成功: " + locationObj.toString());
                        if (gpsPromise != null) {
                            gpsPromise.resolve(locationObj.toString());
                            gpsPromise = null;
                        }

                        // 获取到位置后立即停止监听
                        locationManager.removeUpdates(this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (gpsPromise != null) {
                            gpsPromise.reject("E_JSON_ERROR", "Failed to create GPS JSON response");
                            gpsPromise = null;
                        }
                        locationManager.removeUpdates(this);
                    }
                }

                @Override
                public void onProviderDisabled(String provider) {
                    LogUtil.Companion.d(TAG, "Location provider disabled: " + provider);
                }

                @Override
                public void onProviderEnabled(String provider) {
                    LogUtil.Companion.d(TAG, "Location provider enabled: " + provider);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    LogUtil.Companion.d(TAG, "Location provider status changed: " + provider + ", status: " + status);
                }
            };

            // 设置超时处理
            android.os.Handler timeoutHandler = new android.os.Handler(android.os.Looper.getMainLooper());
            Runnable timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (gpsPromise != null) {
                        gpsPromise.reject("E_LOCATION_TIMEOUT", "GPS location request timed out");
                        gpsPromise = null;
                    }
                    locationManager.removeUpdates(locationListener);
                }
            };

            try {
                // A cached fix is used as-is with no age check; GPS is tried first, and the
                // network provider only when GPS gave nothing.
                Location lastKnownLocation = null;

                // 首先尝试获取最后已知位置
                if (isGpsEnabled) {
                    lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }

                if (lastKnownLocation == null && isNetworkEnabled) {
                    lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                if (lastKnownLocation != null) {
                    // 已经有位置信息，直接返回
                    JSONObject locationObj = new JSONObject();
                    locationObj.put("latitude", String.valueOf(lastKnownLocation.getLatitude()));
                    locationObj.put("longitude", String.valueOf(lastKnownLocation.getLongitude()));
                    locationObj.put("altitude", String.valueOf(lastKnownLocation.getAltitude()));

                    // Stored in the same "longitude latitude" order as the listener, so
                    // getRiskInfo and afterCreateOrder read one consistent format.
                    GameConfigHelper.INSTANCE.getGameConfig().setGps(
                            String.format("%s %s", lastKnownLocation.getLongitude(), lastKnownLocation.getLatitude()));

                    LogUtil.Companion.i(TAG, "使用最后已知位置: " + locationObj);
                    if (this.gpsPromise != null) {
                        this.gpsPromise.resolve(locationObj.toString());
                        this.gpsPromise = null;
                    }
                    return;
                }

                // 如果没有最后位置，请求位置更新
                String provider = isGpsEnabled ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                locationManager.requestSingleUpdate(provider, locationListener, android.os.Looper.getMainLooper());

                // 设置超时处理
                timeoutHandler.postDelayed(timeoutRunnable, 30000); // 30秒超时

                LogUtil.Companion.i(TAG, "开始请求GPS位置更新，使用provider: " + provider);
            } catch (SecurityException e) {
                // 处理安全异常
                e.printStackTrace();
                if (this.gpsPromise != null) {
                    this.gpsPromise.reject("E_SECURITY", "Security exception: " + e.getMessage());
                    this.gpsPromise = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.gpsPromise != null) {
                this.gpsPromise.reject("E_GPS_ERROR", "GPS error: " + e.getMessage());
                this.gpsPromise = null;
            }
        }
    }

    /**
     * Sends JavaScript the current product and pay request as nested JSON objects, omitting either
     * one when null; failures are only logged.
     */
    public void presentPaymentReactView() {
        LogUtil.Companion.d(TAG, "presentPaymentReactView");
        try {
            JSONObject data = new JSONObject();
            if (BridgeHelper.gameProduct != null) {
                data.put("product", new JSONObject(GsonUtil.Companion.toJson(BridgeHelper.gameProduct)));
            }

            if (BridgeHelper.INSTANCE.getPayRequest() != null) {
                data.put("request", new JSONObject(GsonUtil.Companion.toJson(BridgeHelper.INSTANCE.getPayRequest())));
            }

            sendEvent("presentPaymentReactView", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry for native callers. When JavaScript has not started it raises the flag so start
     * emits the event later. It still emits immediately when BridgeMgr holds a module, so before
     * start the event can be sent both now and from start.
     */
    public static void presentPaymentReactViewWrap() {
        if (!rnStarted) {
            sendPaymentByStart = true;
        }
        if (BridgeMgr.INSTANCE.getBridgeModule() != null) {
            BridgeMgr.INSTANCE.getBridgeModule().presentPaymentReactView();
        }
    }

    /**
     * Pushes the current business token so JavaScript can replace the one it received from start.
     */
    public void updateUserToken() {
        try {
            JSONObject data = new JSONObject();
            data.put("userToken", TokenHelper.INSTANCE.getBizToken());
            sendEvent("updateUserToken", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 通知RN端关闭页面
    public void sendCloseRnPageMessage() {
        try {
            sendEvent("dismissPaymentReactView", null);
            LogUtil.Companion.i(TAG, "Close message sent");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.Companion.e(TAG, "Failed to send close message");
        }
    }

    // 发送RN事件
    private void sendEvent(String eventName, String eventData) {
        try {
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, eventData);
            LogUtil.Companion.i(TAG, "Event sent to RN: " + eventName);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.Companion.e(TAG, "Failed to send event to RN: " + eventName);
        }
    }

    //*************** google pay 相关 **************

    private void handleGooglePayResult(PaySDKResultEvent paySDKResultEvent) {
        try {
            int status = paySDKResultEvent.getGooglePayStatus();
            LogUtil.Companion.i(TAG, "Google Pay 结果, status: " + status);
            if (this.googlePayPromise != null) {
                JSONObject payStatus = new JSONObject();
                payStatus.put("status", status);
                this.googlePayPromise.resolve(payStatus.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.Companion.e(TAG, "googlePayPromise发送错误: " + e.getMessage());
            if (this.googlePayPromise != null) {
                this.googlePayPromise.reject("-1", e.getMessage());
            }
        }
        this.googlePayPromise = null;
    }

    /**
     * Delivered on the main thread. Google Pay returns early so the Venmo and PayPal fields are
     * untouched. For the others, a success resolves nonce and deviceData, a reported error rejects
     * with "-1", and an exception while reading the result rejects with "-2".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PaySDKResultEvent paySDKResultEvent) {
        try {
            if (paySDKResultEvent.getPaymentMethod() == AviaPaymentMethod.GOOGLE_PAY) {
                handleGooglePayResult(paySDKResultEvent);
                return;
            }

            if (paySDKResultEvent.getErrorThrowable() == null) {
                JSONObject result = new JSONObject();
                if (paySDKResultEvent.getPaymentMethod() == AviaPaymentMethod.VENMO) {
                    result.put("nonce", paySDKResultEvent.getVenmoResultBT().getString());
                    result.put("deviceData", paySDKResultEvent.getDeviceData());
                    LogUtil.Companion.d(TAG, "venmoPromise正确发送:" + result);
                    if (this.venmoPromise != null) {
                        this.venmoPromise.resolve(result.toString());
                    }
                } else if (paySDKResultEvent.getPaymentMethod() == AviaPaymentMethod.PAYPAL) {
                    result.put("nonce", paySDKResultEvent.getPaypalResultBT().getString());
                    result.put("deviceData", paySDKResultEvent.getDeviceData());
                    LogUtil.Companion.i(TAG, "paypalPromise发送:" + result);
                    if (this.paypalPromise != null) {
                        this.paypalPromise.resolve(result.toString());
                    }
                }
            } else {
                if (paySDKResultEvent.getPaymentMethod() == AviaPaymentMethod.VENMO) {
                    LogUtil.Companion.e(TAG, "venmoPromise发送错误1:" + paySDKResultEvent.getErrorThrowable().getMessage());
                    if (this.venmoPromise != null) {
                        this.venmoPromise.reject("-1", paySDKResultEvent.getErrorThrowable().getMessage());
                    }
                } else if (paySDKResultEvent.getPaymentMethod() == AviaPaymentMethod.PAYPAL) {
                    LogUtil.Companion.e(TAG, "paypalPromise发送错误1" + paySDKResultEvent.getErrorThrowable().getMessage());
                    if (this.paypalPromise != null) {
                        this.paypalPromise.reject("-1", paySDKResultEvent.getErrorThrowable().getMessage());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (paySDKResultEvent.getPaymentMethod() == AviaPaymentMethod.VENMO) {
                LogUtil.Companion.e(TAG, "venmoPromise发送错误2:" + e.getMessage());
                if (this.venmoPromise != null) {
                    this.venmoPromise.reject("-2", e.getMessage());
                }
            } else if (paySDKResultEvent.getPaymentMethod() == AviaPaymentMethod.PAYPAL) {
                LogUtil.Companion.e(TAG, "paypalPromise发送错误2" + e.getMessage());
                if (this.paypalPromise != null) {
                    this.paypalPromise.reject("-2", e.getMessage());
                }
            }
        }
        // Both fields are cleared after any Venmo or PayPal result, so a Venmo result also drops a
        // pending PayPal Promise, and the other way round.
        this.venmoPromise = null;
        this.paypalPromise = null;
    }

    // 接收创建订单的结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateOrderRspEvent createOrderRspEvent) {
        LogUtil.Companion.i(TAG, "onEvent调用");

        // Read into a local first, so the rest of the method works on the Promise that was pending
        // when the event arrived.
        Promise promise = this.createOrderPromise;
        if (promise == null) {
            return;
        }

        if (createOrderRspEvent.getData() == null) {
            promise.reject("E_NO_DATA", "Data is null");
        } else {
            promise.resolve(createOrderRspEvent.getData().toString());
        }

        this.createOrderPromise = null;
    }
}
