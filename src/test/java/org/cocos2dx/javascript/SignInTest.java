/*
 * Checks that Google and Facebook sign-in, sign-out, share and message calls report back to the
 * scripts as window.BridgeJS?.<callback>(...) strings in Cocos2dxJavascriptJavaBridge.evaluated.
 * Before each test the activity is launched anew and that list is cleared. A helper call starts an
 * activity for a result, and answer() plays that activity's reply and idles. received() then takes
 * the one matching callback and clears the list, so each step is checked on its own.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Google and Facebook sign-in and share from the game's calls; the sign-in answers are the test's. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Set fresh before every test; answer() reads the activities it started and hands their
     * results back to it.
     */
    private AppActivity activity;

    @Before
    public void launch() {
        activity = Launcher.launch(null); // the game opened anew: its helpers take this activity
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
    }

    /** The next test's Application starts with no activity, as in the app. */
    @After
    public void forgetTheActivity() {
        BridgeJS.appActivity = null;
    }

    /**
     * Fails unless exactly one collected call begins with this callback's name and "(", for
     * example one cancelLoginCallBack after a cancelled sign-in, and returns it.
     */
    private static String received(String callback) {
        List<String> calls = Cocos2dxJavascriptJavaBridge.evaluated.stream()
                .filter(s -> s.startsWith("window.BridgeJS?." + callback + "(")).collect(Collectors.toList());
        // The callback name is the failure message, so a missing or doubled callback is named in
        // the report.
        assertEquals(callback, 1, calls.size());
        // Clearing here means a later received() counts only the calls made after this step.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        return calls.get(0);
    }

    /** The activity the last call started for a result, answered. */
    private void answer(int requestCode, int resultCode, Intent data) {
        // Takes the oldest activity started for a result and checks it used the request code the
        // helper is expected to use.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // The result goes back under that intent's request code, the way the helper's result
        // handling would see it on a device.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        Launcher.idle();
    }

    @Test
    public void googleSignInReachesTheScripts() {
        BridgeJS.googleSignIn();
        // A cancelled Google sign-in reports cancelLoginCallBack with only the login type, with no
        // token or uid.
        answer(9001, Activity.RESULT_CANCELED, null);
        assertTrue(received("cancelLoginCallBack").contains("{\"type\":\"loginByGoogle\"}"));

        BridgeJS.googleSignIn();
        // The account built with id g-1 and token id-token comes back in loginCallBack as token
        // then uid.
        answer(9001, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, new GoogleSignInAccount("g-1", "id-token")));
        assertTrue(received("loginCallBack").contains("{\"type\":\"loginByGoogle\",\"token\":\"id-token\",\"uid\":\"g-1\"}"));

        // Sign-out starts no activity; its answer arrives only after idling.
        BridgeJS.googleSignOut();
        Launcher.idle();
        assertTrue(received("signOutCallBack").contains("Success logout"));
    }

    @Test
    public void facebookLoginAndShareReachTheScripts() throws Exception {
        FacebookHelper.facebookLogin();
        // The token and user id extras placed on the reply intent are what loginCallBack reports
        // as token and uid.
        answer(0xface, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb-token").putExtra(LoginManager.EXTRA_USER_ID, "fb-1"));
        assertTrue(received("loginCallBack").contains("{\"type\":\"loginByFacebook\",\"token\":\"fb-token\",\"uid\":\"fb-1\"}"));
        FacebookHelper.facebookLogin();
        answer(0xface, Activity.RESULT_CANCELED, null);
        assertTrue(received("cancelLoginCallBack").contains("loginByFacebook"));

        // A share uses the request code one above the login's, so answer() checks that it was not
        // confused with a login.
        FacebookHelper.facebookShare(1, "https://game.test/invite");
        answer(0xface + 1, Activity.RESULT_OK, null);
        assertTrue(received("shareSuccessCallBack").contains("FACEBOOK"));

        // With no package com.facebook.orca installed, the helper starts nothing and reports
        // uninstallAppCallBack naming Messenger.
        FacebookHelper.sendMessenger("https://game.test/invite");
        Launcher.idle();
        assertTrue(received("uninstallAppCallBack").contains("Messenger"));

        // Once that package is installed, the same call starts an activity aimed at it, with the
        // link as EXTRA_TEXT, and sends no callback.
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(activity.getPackageManager()).installPackage(messenger);
        FacebookHelper.sendMessenger("https://game.test/invite");
        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.orca", sent.getPackage());
        assertEquals("https://game.test/invite", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());
    }
}
