/*
 * Drives the account page through two entry points: JSON commands from the game through
 * AviaAccountBridgeJS.callNativeFunction, and messages from the page's scripts through
 * AccountModule.callAviaAccountMessage. Before each test the game is launched, initAviaAccountSDK
 * runs with PAYLOAD, and the record of events sent to the scripts is emptied. The tests then check
 * that record, the scripts the engine evaluated and the activities the game or page started. A
 * page opens when its scripts send OPEN_ACCOUNT_PAGE, and the test builds it from the intent the
 * game starts.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ralrano.acount.react_native_module.R;
import com.ralrano.rn.account.AccountModule;
import com.ralrano.rn.account.AccountRnActivity;
import com.ralrano.rn.account.cache.AccountRnCacheViewManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static com.facebook.react.bridge.ReactApplicationContext.sentToScripts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account page from the game's calls and its scripts' messages; each test is a fresh start of the app. */
@RunWith(RobolectricTestRunner.class)
public class AviaAccountBridgeJSTest {
    private static final String PAYLOAD = "{\"appId\":\"10001\",\"userId\":\"u1\"}";
    /**
     * Prefix of every event the page's scripts receive in sentToScripts; the JSON message follows
     * the trailing space.
     */
    private static final String EMIT = "RCTDeviceEventEmitter.emit onAviaAccountMessage ";
    private AppActivity game;

    @Before
    public void start() throws Exception {
        // The flag is static and would carry over from the previous test, so clearing it lets this
        // test's initAviaAccountSDK run as a first init.
        AviaAccountBridgeJS.isInit = false;
        game = Launcher.launch(null);
        call("initAviaAccountSDK", PAYLOAD);
        // Dropping what init sent means each test asserts only on events its own steps cause.
        sentToScripts.clear();
    }

    /**
     * param is pasted in unquoted, so it must itself be JSON text: closeAccountPage with {} gives
     * {"cmd":"closeAccountPage","param":{}}. The reply is taken before idling, so it is the call's
     * direct return value.
     */
    private static String call(String cmd, String param) throws Exception {
        String reply = AviaAccountBridgeJS.callNativeFunction("{\"cmd\":\"" + cmd + "\",\"param\":" + param + "}");
        Launcher.idle();
        return reply;
    }

    /** A message from the page's scripts. */
    private static void fromPage(String type, String rest) {
        // rest is appended inside data after the type, so it must be empty or start with a comma:
        // ACCOUNT_LAUNCH with ,"supportLegal":true sends
        // {"data":{"type":"ACCOUNT_LAUNCH","supportLegal":true}}.
        AccountModule.get().callAviaAccountMessage("{\"data\":{\"type\":\"" + type + "\"" + rest + "}}");
        Launcher.idle();
    }

    private ActivityController<AccountRnActivity> open(String easing) {
        fromPage("OPEN_ACCOUNT_PAGE", ",\"easing\":\"" + easing + "\"");
        // The game starts the activity, not the page, and the easing named by the scripts must
        // ride on that intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(easing, intent.getStringExtra("easing"));
        // Robolectric only records started intents, so the page activity is built and set up from
        // that intent here.
        return Robolectric.buildActivity(AccountRnActivity.class, intent).setup();
    }

    @Test
    public void job1_initPreviewsThePageAndItsScriptsGetThePayloadOnceLaunched() throws Exception {
        // After init, the game's frame holds the preview as its first child, hidden until a page
        // shows it.
        ReactRootView view = (ReactRootView) game.mFrameLayout.getChildAt(0);
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals("AviaAccount", view.getJSModuleName());
        assertEquals("assets://account.android.bundle", view.getReactInstanceManager().getJSBundleFile());
        // Legal support reads false until the page's scripts report it in ACCOUNT_LAUNCH.
        assertEquals("false", call("getIsSupportLegal", "{}"));

        fromPage("ACCOUNT_LAUNCH", ",\"supportLegal\":true");
        // The payload reaches the scripts only once they announce launch; the record was emptied
        // after init, so init itself sent nothing still counted here.
        assertEquals(List.of(EMIT + "{\"data\":{\"type\":\"DATA_SYNC_APP_INFO\",\"payload\":" + PAYLOAD + "}}"), sentToScripts);
        assertEquals("true", call("getIsSupportLegal", "{}"));

        sentToScripts.clear();
        // Once the page is launched, a new init is passed on at once with its own payload, and no
        // second preview is added to the frame.
        call("initAviaAccountSDK", "{\"userId\":\"u2\"}");
        assertEquals(List.of(EMIT + "{\"data\":{\"type\":\"DATA_SYNC_APP_INFO\",\"payload\":{\"userId\":\"u2\"}}}"), sentToScripts);
        assertEquals(1, game.mFrameLayout.getChildCount());
    }

    @Test
    public void job2_thePageOpensAsItsScriptsAskOnceAtATimeAndTheGameClosesIt() throws Exception {
        ReactInstanceManager preview = AccountRnCacheViewManager.getInstance().getAccountReactHost().getReactInstanceManager();
        ActivityController<AccountRnActivity> page = open("SlideUp");
        // This second open request comes while the first page is still up.
        fromPage("OPEN_ACCOUNT_PAGE", "");
        assertNull("a second open waits till the page is gone", shadowOf(game).getNextStartedActivity());

        ReactRootView view = (ReactRootView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        // The page shows the same instance manager the preview was built on, not a new one.
        assertSame(preview, view.getReactInstanceManager());
        assertEquals(View.VISIBLE, view.getVisibility());
        // SlideUp maps to the bottom-in enter animation.
        assertEquals(R.anim.account_bottom_in, shadowOf(page.get()).getPendingTransitionEnterAnimationResourceId());
        assertTrue("the game keeps running under the page", Cocos2dxActivity._skipPause);
        assertEquals(List.of(EMIT + "{\"data\":{\"type\":\"ACCOUNT_PAGE_SHOW\"}}"), sentToScripts);

        call("closeAccountPage", "{}");
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        assertFalse(Cocos2dxActivity._skipPause);
        // Once the page is destroyed, another open is accepted, this time with a different easing.
        open("EaseIn").pause().stop().destroy();
    }

    @Test
    public void job3_messagesPassBothWaysAndThePagesCloseSlidesItOut() throws Exception {
        ActivityController<AccountRnActivity> page = open("SlideUp");
        // A message with an eventName reaches the game with cmd set to that eventName and param
        // set to the message's data.
        AccountModule.get().callAviaAccountMessage("{\"eventName\":\"loginDone\",\"data\":{\"type\":\"LOGIN\",\"uid\":\"u1\"}}");
        Launcher.idle();
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.contains(
                "window.AviaAccountCallNative?.acceptanceMessage({\"cmd\":\"loginDone\",\"param\":{\"type\":\"LOGIN\",\"uid\":\"u1\"}});"));

        sentToScripts.clear();
        call("sendAviaAccountMessage", "{\"coins\":5}");
        // The game's param is wrapped under data for the page: {"coins":5} arrives as
        // {"data":{"coins":5}}.
        assertEquals(List.of(EMIT + "{\"data\":{\"coins\":5}}"), sentToScripts);

        fromPage("CLOSE_ACCOUNT_PAGE", ",\"easing\":\"SlideDown\"");
        assertTrue(page.get().isFinishing());
        // SlideDown on close maps to the bottom-out exit animation.
        assertEquals(R.anim.account_bottom_out, shadowOf(page.get()).getPendingTransitionExitAnimationResourceId());
        page.pause().stop().destroy();
    }

    @Test
    public void job4_reloadBuildsThePreviewAnew() throws Exception {
        ReactInstanceManager before = AccountRnCacheViewManager.getInstance().getAccountReactHost().getReactInstanceManager();
        AccountModule module = AccountModule.get();
        call("reloadAccount", "{}");
        ReactRootView view = (ReactRootView) game.mFrameLayout.getChildAt(0);
        // Reload swaps in a new instance manager and a new module, while the frame still holds
        // exactly one preview.
        assertNotSame(before, view.getReactInstanceManager());
        assertEquals(1, game.mFrameLayout.getChildCount());
        assertNotSame(module, AccountModule.get());
    }

    /** The sign-in the script starts over the page, answered to the page. */
    private static void signInOverThePage(ActivityController<AccountRnActivity> page, String entry, int requestCode, int resultCode, Intent data) throws Exception {
        // Invokes the sign-in entry through the engine's static-method bridge, as a script would.
        // The activity it starts is recorded on the page, so the result is fed back to the page.
        Cocos2dxActivity.callStaticMethod("org/cocos2dx/javascript/BridgeJS", entry, "()V");
        ShadowActivity.IntentForResult started = shadowOf(page.get()).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(page.get()).receiveResult(started.intent, resultCode, data);
        Launcher.idle();
    }

    @Test
    public void job5_signInAskedByThePageIsAnsweredOverItToTheGame() throws Exception {
        ActivityController<AccountRnActivity> page = open("SlideUp");
        AccountModule.get().callAviaAccountMessage("{\"eventName\":\"loginByGoogle\",\"data\":{\"type\":\"loginByGoogle\"}}");
        Launcher.idle();
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.contains(
                "window.AviaAccountCallNative?.acceptanceMessage({\"cmd\":\"loginByGoogle\",\"param\":{\"type\":\"loginByGoogle\"}});"));

        // A cancelled result sends the game's scripts a cancel carrying the page's login type.
        signInOverThePage(page, "googleSignInRn", 9001, Activity.RESULT_CANCELED, null);
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.contains("window.BridgeJS?.cancelLoginCallBack({\"type\":\"loginByGoogle\"});"));
        signInOverThePage(page, "googleSignInRn", 9001, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, new GoogleSignInAccount("g-1", "id-token")));
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.contains(
                "window.BridgeJS?.loginCallBack({\"type\":\"loginByGoogle\",\"token\":\"id-token\",\"uid\":\"g-1\"});"));
        // The second entry is checked against its own request code and reports its own login type,
        // loginByFacebook.
        signInOverThePage(page, "facebookLoginRn", 0xface, Activity.RESULT_CANCELED, null);
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.contains("window.BridgeJS?.cancelLoginCallBack({\"type\":\"loginByFacebook\"});"));
        page.pause().stop().destroy();
    }
}
