/*
 * Stand-in for the Facebook SDK's callback manager (a sign-in service, not rebuilt): the host
 * activity hands it the results of the SDK's activities, and it calls back who registered for
 * that request code.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
