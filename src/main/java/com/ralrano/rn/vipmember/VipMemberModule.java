package com.ralrano.rn.vipmember;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import org.json.JSONException;
import org.json.JSONObject;

/** The VIP page's native module, "VipMemberModule": the token the game opened the page with. */
public class VipMemberModule extends ReactContextBaseJavaModule {
    public VipMemberModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "VipMemberModule";
    }

    /** Resolves {"type":"AUTH_TOKEN","payload":token}; rejects when there is no token. */
    @ReactMethod
    public void getAuthToken(Promise promise) {
        String token = AuthParams.getInstance().getToken();
        if (token == null) {
            promise.reject("GET_TOKEN_ERROR", new RuntimeException("token is empty"));
            return;
        }
        try {
            promise.resolve(new JSONObject().put("type", "AUTH_TOKEN").put("payload", token).toString());
        } catch (JSONException e) {
            promise.reject("GET_TOKEN_ERROR", e);
        }
    }
}
