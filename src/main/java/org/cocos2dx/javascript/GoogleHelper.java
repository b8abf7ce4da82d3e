/*
 * Wraps Google Sign-In in a lazily created singleton whose sign-in client is built by
 * initGoogleLogin, which must run before any sign-in or sign-out call. signIn or signInRn launches
 * the sign-in screen under request code RC_SIGN_IN. signInResult turns the returned Intent into a
 * loginCallBack carrying the ID token and account ID, or a cancelLoginCallBack, sent to JavaScript
 * through appActivity.bridgeJS. signInSilently only records whether a silent sign-in succeeded.
 * signOut reports completion to JavaScript.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleHelper {
    private static String TAG = "googleHelper";
    private static GoogleHelper googleHelper;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code sent with the sign-in intent; getRequestCode exposes it so the activity result
     * can be matched to this request.
     */
    private int RC_SIGN_IN = 9001;
    /**
     * Written only by signInSilently's asynchronous listener, so it reads false until that task
     * has completed with success.
     */
    private boolean isSignInSilently = false;
    /**
     * Static and set by initGoogleLogin; signIn, signInResult, signInSilently and signOut all
     * dereference it, so they need initGoogleLogin to have run first.
     */
    private static AppActivity appActivity;

    /**
     * Creates the single instance on the first call and returns that same instance on every later
     * call.
     */
    public static GoogleHelper getInstance(){
        if(googleHelper == null){
            googleHelper = new GoogleHelper();
        }
        return googleHelper;
    }

    public GoogleSignInClient getGoogleSignInClient(){
        return mGoogleSignInClient;
    }

    public int getRequestCode(){
        return RC_SIGN_IN;
    }

    public boolean getSignInSilently(){
        return isSignInSilently;
    }

    /**
     * Each call replaces both the stored activity and the client; the ID token and ID requested
     * here are what signInResult later sends as token and uid.
     */
    public void initGoogleLogin(AppActivity act) {
        appActivity = act;
        // Configure sign-in to request the user's ID token and ID on top of DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestId()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(appActivity, gso);
    }

    public void signIn() {
        Log.d(TAG, "signIn()");
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResultWithSafeDk(appActivity, signInIntent, RC_SIGN_IN);
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled; that case and a JSON
     * failure both send cancelLoginCallBack with only type set, while success sends loginCallBack
     * with type, token and uid.
     */
    public void signInResult(Intent data){
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);

            Log.w(TAG, "login result: "+ account.toString());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "loginByGoogle");
            // If getIdToken returns null, JSONObject.put with a null value drops the key, so the
            // payload then has no token field.
            jsonObject.put("token", account.getIdToken());
            jsonObject.put("uid", account.getId());
            appActivity.bridgeJS.customerCallBack("loginCallBack", jsonObject);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:error", e);
            JSONObject jsonObject = new JSONObject();
            // The put and the callback are wrapped separately so a failure building the payload
            // still lets the cancel callback be attempted.
            try {
                jsonObject.put("type", "loginByGoogle");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            try {
                appActivity.bridgeJS.customerCallBack("cancelLoginCallBack", jsonObject);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
        } catch (JSONException e) {
            Log.w(TAG, "signInResult:error", e);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", "loginByGoogle");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            try {
                appActivity.bridgeJS.customerCallBack("cancelLoginCallBack", jsonObject);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * Same as signIn but launched from the given activity, so the result arrives in that
     * activity's onActivityResult under RC_SIGN_IN; the client from initGoogleLogin is still
     * required.
     */
    public void signInRn(Activity rnActivity) {
        Log.d(TAG, "signIn()");
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResultWithSafeDk(rnActivity, signInIntent, RC_SIGN_IN);
    }

    /**
     * Nothing is sent to JavaScript here; the only effect is the isSignInSilently flag, set once
     * the task completes.
     */
    public void signInSilently() {
        Log.d(TAG, "signInSilently()");
        Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
        task
                .addOnCompleteListener(appActivity, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInSilently(): success");
                            isSignInSilently = true;
                        } else {
                            isSignInSilently = false;
                            Log.d(TAG, "signInSilently(): failure", task.getException());
                        }
                    }
                });
    }

    public void signOut() {
        Log.d(TAG, "signOut()");
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(appActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The outcome is only logged; signOutCallBack is sent with the same
                        // payload whether sign-out succeeded or failed.
                        boolean isSuccessful = task.isSuccessful();
                        Log.d(TAG, "signOut(): "+(isSuccessful ? "success" : "failed"));
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", "Success logout");
                            appActivity.bridgeJS.customerCallBack("signOutCallBack", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // Starts the activity through SafeDK's ad-click detection; a null intent is ignored.
    public static void startActivityForResultWithSafeDk(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivityForResult(intent, requestCode);
    }
}
