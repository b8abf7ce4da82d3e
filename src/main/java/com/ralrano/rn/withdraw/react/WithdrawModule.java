/*
 * Bridges JSON messages between native code and the withdraw React Native page. Inbound strings
 * reach callAviaWithdrawMessage and are dispatched on data.type: a launch message pushes app info
 * and, after a delay, the token and an open-page command; a close message finishes the current
 * activity; other types go to the static rn2GameCallBack. The module's own outbound messages are
 * wrapped as {data:{type,...}} and emitted as onAviaWithdrawMessage device events through
 * sendDataToRN. The launched flag blocks sendAuthToken until a launch message with app info has
 * been handled.
 */
package com.ralrano.rn.withdraw.react;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import rnutil.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

import tracking.WithdrawConfig;

public class WithdrawModule extends ReactContextBaseJavaModule {

    private static final String TAG = "WithdrawModule";
    private static final String EVENT_NAME = "onAviaWithdrawMessage";

    private ReactApplicationContext reactContext = null;
    /**
     * Bound to the main looper, so delayed token sends run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by handleRnLaunch once app info exists; it is never reset to false.
     */
    private boolean launched = false;


    private WithdrawModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    public static WithdrawModule INSTANCE;


    public static WithdrawModule get() {
        return INSTANCE;
    }


    /**
     * Each call builds a new module and replaces INSTANCE, so get() returns the latest one and
     * null before the first call.
     */
    public static synchronized WithdrawModule getInstance(ReactApplicationContext reactContext) {
        INSTANCE = new WithdrawModule(reactContext);
        return INSTANCE;
    }
    @Override
    public String getName() {
        // JS looks the module up by this name, "WithdrawModule".
        return TAG;
    }

    @ReactMethod
    public void callAviaWithdrawMessage(String message){
        Log.d(TAG, "收到 RN 消息: " + message);

        try {
            JSONObject json = new JSONObject(message);
            String type = json.getJSONObject("data").getString("type");
            Log.d(TAG, "Received message from RN: " + type);
            switch (type) {
                case "WITHDRAW_LAUNCH":
                    handleRnLaunch(json);
                    break;
                case "CLOSE_WITHDRAW_PAGE":
                    handleCloseWithdrawPage();
                    break;
                default:
                    Log.d(TAG, "Unknown message type: " + type);
                    // Unrecognised types pass the whole parsed message to the callback; with no
                    // callback set they are only logged.
                    if (null != rn2GameCallBack) {
                        rn2GameCallBack.onReceiveMessage(json);
                    }
                    break;
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON message", e);
        }
    }
    private void handleCloseWithdrawPage() {
        Log.d(TAG, "Closing withdraw page");
        // Finishes whichever activity the React context reports as current, which need not be the
        // withdraw activity.
        if (reactContext != null && reactContext.getCurrentActivity() != null) {
            reactContext.getCurrentActivity().finish();
        }
    }
    private void handleRnLaunch(JSONObject message) {
        // Without app info the launch is ignored and launched stays false, so later sendAuthToken
        // calls do nothing.
        if(WithdrawConfig.getInstance().getAppInfo()==null){
            return;
        }
        // App info is sent first; the token follows one second later and the open-page command
        // after that.
        sendDataSync();
        launched = true;
        if (WithdrawConfig.getInstance().getToken() != null) {
            sendAuthToken(1000);
        }

    }

    /**
     * Pull-based alternative to the pushed token: resolves with the JSON string
     * {"type":"AUTH_TOKEN","payload":token}, without the outer data wrapper, and rejects with
     * GET_TOKEN_ERROR when no token is set. It does not check launched.
     */
    @ReactMethod
    public void getAuthToken(Promise promise) {

        Log.d(TAG, "getAuthToken调用");
        try {
            if(null!=WithdrawConfig.getInstance().getToken()){
                JSONObject data = new JSONObject();
                data.put("type", "AUTH_TOKEN");
                data.put("payload", WithdrawConfig.getInstance().getToken());

                Log.d(TAG, "getAuthToken,返回:" + data.optString("type"));
                promise.resolve(data.toString());
            }else {
                promise.reject( "GET_TOKEN_ERROR", new RuntimeException("token is empty"));
            }

        } catch (Exception e) {
            promise.reject("GET_TOKEN_ERROR", e);
        }
    }

    public void sendAuthToken(long delayMs) {
        if (!launched) {
            return;
        }

        // Each call posts its own delayed send; the token is read when the post runs, not now.
        mainHandler.postDelayed(this::sendAuthTokenReal, delayMs);
    }

    private void sendAuthTokenReal() {
        // If the token was cleared during the delay, neither the token nor the open-page command
        // is sent.
        if (WithdrawConfig.getInstance().getToken() == null) {
            return;
        }
        try {
            JSONObject message = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("type", "AUTH_TOKEN");
            data.put("payload", WithdrawConfig.getInstance().getToken());
            message.put("data", data);
            sendDataToRN(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent even if building the token message threw, as long as a token existed.
        sendOpenPage();
    }
    private void sendDataSync() {
        try {
            JSONObject message = new JSONObject();
            JSONObject data = new JSONObject();

            JSONObject payload = WithdrawConfig.getInstance().getAppInfo();

            if (payload == null) {
                return;
            }
            // The SDK name and version are added to the app-info object before it is wrapped as
            // the payload.
            payload.put("sdkName", "withdraw");
            payload.put("sdkVersion", "1.1.4");
            data.put("payload", payload);
            data.put("type", "DATA_SYNC_APP_INFO");
            message.put("data", data);
            sendDataToRN(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void sendOpenPage() {
        try {
            JSONObject message = new JSONObject();
            JSONObject data = new JSONObject();

            Log.i(TAG, "sendOpenPage调用");
            data.put("type", "OPEN_WITHDRAW_PAGE");
            message.put("data", data);
            sendDataToRN(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void sendDataToRN(JSONObject data) {
        // A null data argument also ends in the "React context is null" log below.
        if (reactContext != null && data != null) {

            // 只记录消息类型，避免令牌写入日志
            JSONObject inner = data.optJSONObject("data");
            Log.i(TAG, "sendDataToRN调用:" + (inner != null ? inner.optString("type") : ""));
            try {
                // Conversion and emit failures are caught and logged, so callers never see an
                // exception.
                WritableMap writableMap = JsonConverter.toWritableMap(data);
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(EVENT_NAME, writableMap);
            } catch (Exception e) {
                Log.e(TAG, "Error sending data to RN", e);
            }
            return;
        }
        Log.e(TAG, "React context is null");
    }

    public interface MessageCallback {
        void onReceiveMessage(JSONObject data);
    }

    /**
     * Static, so it outlives INSTANCE being replaced by getInstance; it receives every message
     * whose type is not handled above.
     */
    public static MessageCallback rn2GameCallBack;



}
