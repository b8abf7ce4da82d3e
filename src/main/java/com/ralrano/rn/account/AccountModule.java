package com.ralrano.rn.account;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import rnutil.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account page's native module, "AccountModule": messages from the page's scripts
 * ({"data":{"type":...}}) and events to them ("onAviaAccountMessage"). A message of no type of
 * its own goes to the game.
 */
public class AccountModule extends ReactContextBaseJavaModule {
    private static final String TAG = "AccountModule";
    private static final String EVENT_NAME = "onAviaAccountMessage";

    private static AccountModule INSTANCE;

    public interface MessageCallback {
        void onReceiveMessage(JSONObject data);
    }

    public static MessageCallback rn2GameCallBack;

    /**
     * The page's scripts said they launched. Their launch and the game's init each handle the
     * launch, then sync the payload, so whichever comes last completes it.
     */
    private boolean launchPending;
    boolean launched;

    private AccountModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /** Each React context makes its own module; get() returns the latest. */
    public static synchronized AccountModule getInstance(ReactApplicationContext reactContext) {
        INSTANCE = new AccountModule(reactContext);
        return INSTANCE;
    }

    public static AccountModule get() {
        return INSTANCE;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void callAviaAccountMessage(String message) {
        Log.d(TAG, "收到 RN 消息: " + message);
        try {
            JSONObject json = new JSONObject(message);
            JSONObject data = json.getJSONObject("data");
            switch (data.getString("type")) {
                case "ACCOUNT_LAUNCH":
                    Account.getInstance().supportLegal = data.optBoolean("supportLegal");
                    launchPending = true;
                    outHandleRnLaunch();
                    Account.getInstance().initRnSync();
                    break;
                case "OPEN_ACCOUNT_PAGE":
                    Account.getInstance().open(data.optString("easing"));
                    break;
                case "CLOSE_ACCOUNT_PAGE":
                    Activity page = AccountRnDataHelper.getInstance().accountActivity;
                    if (page instanceof AccountRnActivity) {
                        ((AccountRnActivity) page).easingOut = data.optString("easing");
                    }
                    closeActivity();
                    break;
                default:
                    if (rn2GameCallBack != null) {
                        rn2GameCallBack.onReceiveMessage(json);
                    }
                    break;
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON message", e);
        }
    }

    /** Handles the page's launch once the SDK is initialised. */
    public void outHandleRnLaunch() {
        if (launchPending && AccountRnDataHelper.getInstance().isInit()) {
            launchPending = false;
            launched = true;
        }
    }

    public void closeActivity() {
        Activity page = AccountRnDataHelper.getInstance().accountActivity;
        if (page != null) {
            page.finish();
        }
    }

    void sendDataToRN(JSONObject data) {
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(EVENT_NAME, JsonConverter.toWritableMap(data));
    }
}
