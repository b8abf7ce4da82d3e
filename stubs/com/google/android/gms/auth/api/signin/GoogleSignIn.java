/*
 * Stand-in for Google Sign-In (a sign-in service, not rebuilt). The account comes only from the
 * result the account picker handed back; a result without one (no account on the device, or the
 * user backed out) is a cancelled sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Where the account picker's result carries the account. */
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    /** Google Sign-In's status code for a cancelled sign-in. */
    static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : (GoogleSignInAccount) data.getSerializableExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "SIGN_IN_CANCELLED"));
        }
        lastAccount = account;
        return new Task<>(account, null);
    }
}
