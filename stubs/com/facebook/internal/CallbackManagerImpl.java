/* Stand-in for the Facebook SDK's callback manager (a sign-in service, not rebuilt); see CallbackManager. */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {
    /** What an SDK activity's result is handed to. */
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    /** The SDK's request codes, from 0xface on. */
    public enum RequestCodeOffset {
        Login, Share, Message;

        public int toRequestCode() {
            return 0xface + ordinal();
        }
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
