package org.cocos2dx.javascript;

import android.content.Context;
import android.util.Log;

import com.ralrano.rn.account.AccountRnDataHelper;
import com.ralrano.rn.vipmember.AuthParams;
import com.ralrano.rn.vipmember.VIPMemberRnActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hub between the game's scripts and the native helpers. Every answer to the game is one
 * script call on the GL thread, window.BridgeJS?.<callback>(<data>). Attribution that arrives
 * before the engine runs is kept in the statics and handed on when AppActivity starts.
 */
public class BridgeJS {
    private static final String TAG = "BridgeJS";

    public enum AviaAdType {
        AviaAd_Other,
        AviaAd_Store,
        AviaAd_DownloadPackage
    }

    public static AppActivity appActivity;
    public static JSONObject conversionInfo;
    public static JSONObject deepLinkInfo;
    public static JSONObject attributionData;
    public static String FcmToken;
    public static String adId = "";
    public static String adURL = "";
    public static AviaAdType adType = AviaAdType.AviaAd_Other;

    private static BridgeJS instance;

    public static BridgeJS getInstance(AppActivity activity) {
        if (instance == null) {
            instance = new BridgeJS();
        }
        if (activity != null) {
            appActivity = activity;
        }
        return instance;
    }

    public static JSONObject convertToJSONObjectWithJSONString(String jsonString) throws JSONException {
        return new JSONObject(jsonString);
    }

    public static void uploadConversionInfo(JSONObject data) {
        sendToScript("uploadConversionInfo", data);
    }

    public static void uploadDeepLink(JSONObject data) {
        sendToScript("uploadDeepLink", data);
    }

    public static void uploadAttribution(JSONObject data) {
        sendToScript("uploadAttribution", data);
    }

    public static void sendFCMMessageToServer(JSONObject message) {
        sendToScript("sendFCMMessageToServer", message);
    }

    /** Hands the attribution kept so far to the scripts, once the engine runs. */
    static void uploadPending() {
        if (conversionInfo != null) uploadConversionInfo(conversionInfo);
        if (deepLinkInfo != null) uploadDeepLink(deepLinkInfo);
        if (attributionData != null) uploadAttribution(attributionData);
    }

    public void customerCallBack(String name, JSONObject data) throws JSONException {
        sendToScript(name, data);
    }

    private static void sendToScript(String callback, JSONObject data) {
        AppActivity activity = appActivity;
        if (activity == null) {
            Log.d(TAG, callback + " kept until the engine runs");
            return;
        }
        String script = "window.BridgeJS?." + callback + "(" + (data == null ? "{}" : data.toString()) + ");";
        activity.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(script));
    }

    /** The running activity, or the app before one exists. */
    private static Context context() {
        return appActivity != null ? appActivity : AFApplication.mAFApplication;
    }

    public static String getAppID() {
        return context().getString(R.string.app_id);
    }

    public static String getDeviceID() {
        return DeviceIDHelper.getDeviceId(context());
    }

    // The device helpers that take a Context, for the game's scripts.

    public static String getAndroidID() {
        return DeviceIDHelper.getAndroidID(context());
    }

    public static String getIMIEStatus() {
        return DeviceIDHelper.getIMIEStatus(context());
    }

    public static String getLocalMac() {
        return DeviceIDHelper.getLocalMac(context());
    }

    public static void saveDeviceID(String deviceId) {
        DeviceIDHelper.saveDeviceID(deviceId, context());
    }

    public static String readDeviceID() {
        return DeviceIDHelper.readDeviceID(context());
    }

    public static boolean isSimulator() {
        return DeviceIDHelper.isSimulator(context());
    }

    public static boolean notHasLightSensorManager() {
        return DeviceIDHelper.notHasLightSensorManager(context());
    }

    // The rewarded ad and Google sign-in, for the game's scripts.

    public static void showAd(String data) throws JSONException {
        AppLovinHelper.getInstance(appActivity).showAd(convertToJSONObjectWithJSONString(data));
    }

    public static void preLoadAd() throws JSONException {
        AppLovinHelper.getInstance(appActivity).preLoadAd();
    }

    public static void googleSignIn() {
        GoogleHelper.getInstance().signIn();
    }

    public static void googleSignInSilently() {
        GoogleHelper.getInstance().signInSilently();
    }

    /** Google sign-in over the account page: its activity gets the result (AviaAccountBridgeJS.registerAccountCallback). */
    public static void googleSignInRn() {
        GoogleHelper.getInstance().signInRn(AccountRnDataHelper.getInstance().getAccountActivity());
    }

    /** Facebook login over the account page, answered as googleSignInRn is. */
    public static void facebookLoginRn() {
        FacebookHelper.facebookLoginRn(AccountRnDataHelper.getInstance().getAccountActivity());
    }

    public static void googleSignOut() {
        GoogleHelper.getInstance().signOut();
    }

    // The card, checkout, shortcut and support helpers, for the game's scripts.

    public static void tokenizeCard(String json) throws JSONException {
        CreditCardPay.getInstance(appActivity).tokenizeCard(convertToJSONObjectWithJSONString(json));
    }

    public static void getBraintreeDeviceData(String json) throws JSONException {
        CreditCardPay.getInstance(appActivity).getBraintreeDeviceData(convertToJSONObjectWithJSONString(json));
    }

    public static void startCheckoutActivity(String pubKey, boolean isSandbox) {
        CheckoutPaymentActivity.startCheckoutActivity(appActivity, pubKey, isSandbox);
    }

    public static boolean updateAppShortcuts(String json) {
        return AppShortcutsManager.updateAppShortcuts(context(), json);
    }

    public static boolean removeAllShortcuts() {
        return AppShortcutsManager.removeAllShortcuts(context());
    }

    /** The id of the shortcut that opened the game, or null for a plain launch. */
    public static String handleShortcutAction() {
        return AppShortcutsManager.handleShortcutAction(appActivity.getIntent());
    }

    public static String Avia_getZendeskFAQListID() {
        return AviaPackageManager.Get().Avia_getZendeskFAQListID();
    }

    public static String Avia_getZendeskVIPSupportSection() {
        return AviaPackageManager.Get().Avia_getZendeskVIPSupportSection();
    }

    // The VIP page, for the game's scripts.

    /** Opens the VIP page with the game's token, which its scripts read; the page clears it as it closes. */
    public static void openVIPMemberPage(String token) {
        AuthParams.getInstance().setToken(token);
        VIPMemberRnActivity.startActivity(appActivity);
    }

    // The location and vibration helpers, for the game's scripts.

    public static void getLocation(String json) throws JSONException {
        LocationHelper.getLocation(appActivity, convertToJSONObjectWithJSONString(json));
    }

    public static void vibrate(String json) throws JSONException {
        LocationHelper.vibrate(appActivity, convertToJSONObjectWithJSONString(json));
    }

    // The PayPal, Venmo and 3-D Secure card payments, for the game's scripts.

    public static void startPayPalActivity(String json) throws JSONException {
        PayPalActivity.startCurActivity(appActivity, convertToJSONObjectWithJSONString(json));
    }

    public static void startVenmoActivity(String clientToken, String amount, String profileID) {
        VenmoActivity.startVenmoActivity(appActivity, clientToken, amount, profileID);
    }

    /** Verifies a nonce, or else the card of cardInfo (JSON, or empty for none), with 3-D Secure. */
    public static void startThreeDSPayment(String clientToken, String amount, String cardInfo, String nonce) throws JSONException {
        BTThreeDSPaymentActivity.startCurActivity(appActivity, clientToken, amount,
                cardInfo.isEmpty() ? null : convertToJSONObjectWithJSONString(cardInfo), nonce);
    }
}
