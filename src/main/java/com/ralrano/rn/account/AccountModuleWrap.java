package com.ralrano.rn.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends to the account page's scripts through whichever AccountModule is live; with none, the
 * message is dropped.
 */
public class AccountModuleWrap {
    private static final AccountModuleWrap INSTANCE = new AccountModuleWrap();

    public static AccountModuleWrap getInstance() {
        return INSTANCE;
    }

    public void sendDataToRN(JSONObject data) {
        AccountModule module = AccountModule.get();
        if (module != null) {
            module.sendDataToRN(data);
        }
    }

    /** Sends {"data":{"type":type,"payload":payload}}. */
    void send(String type, Object payload) {
        try {
            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("payload", payload);
            sendDataToRN(new JSONObject().put("data", data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
