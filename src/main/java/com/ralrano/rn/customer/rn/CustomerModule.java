package com.ralrano.rn.customer.rn;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import customer.CustomerManager;

import rnutil.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer page's native module, "CustomerModule": the game's config for its scripts, their
 * messages ({"data":{"type":...}}) to the game, and events to them ("onAviaCustomerMessage").
 */
public class CustomerModule extends ReactContextBaseJavaModule {
    private static final String TAG = "CustomerModule";
    private static final String EVENT_NAME = "onAviaCustomerMessage";

    private static CustomerModule INSTANCE;

    public interface MessageListener {
        void onReceiveMessage(JSONObject message);
    }

    public static MessageListener messageListener;

    public CustomerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        INSTANCE = this;
    }

    public static CustomerModule get() {
        return INSTANCE;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void getInitData(Promise promise) {
        try {
            promise.resolve(CustomerManager.getInstance().getInitData().toString());
        } catch (JSONException e) {
            promise.reject("GET_INIT_DATA_ERROR", e);
        }
    }

    /** CLOSE_CUSTOMER_PAGE closes the page; any other message goes to the game. */
    @ReactMethod
    public void callAviaCustomerMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            if ("CLOSE_CUSTOMER_PAGE".equals(json.getJSONObject("data").getString("type"))) {
                Activity page = getCurrentActivity();
                if (page != null) {
                    page.finish();
                }
            } else if (messageListener != null) {
                messageListener.onReceiveMessage(json);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON message", e);
        }
    }

    public void sendDataToRN(JSONObject data) {
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(EVENT_NAME, JsonConverter.toWritableMap(data));
    }

    @Override
    public void onCatalystInstanceDestroy() {
        if (INSTANCE == this) {
            INSTANCE = null;
        }
    }
}
