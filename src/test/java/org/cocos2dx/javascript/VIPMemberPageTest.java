/*
 * Opens the VIP member page from BridgeJS.openVIPMemberPage and follows the token the game passed.
 * While the page lives, its React root view loads its module and bundle, and AuthParams holds the
 * token. The page's scripts fetch the token through VipMemberModule.getAuthToken. Closing the page
 * clears the token and the view's instance manager. A page started again without a token finishes
 * and rejects the token request.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.PromiseImpl;
import com.ralrano.rn.vipmember.AuthParams;
import com.ralrano.rn.vipmember.ReactHostHolder;
import com.ralrano.rn.vipmember.VIPMemberRnActivity;
import com.ralrano.rn.vipmember.VipMemberModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.facebook.react.bridge.ReactApplicationContext.sentToScripts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The VIP page from the game's call. */
@RunWith(RobolectricTestRunner.class)
public class VIPMemberPageTest {
    /**
     * Builds a module on the current React context and asks for the token; the promise's resolve
     * or reject is recorded in sentToScripts, and the last entry is returned.
     */
    private static String tokenForScripts() {
        new VipMemberModule(ReactHostHolder.getInstance().getHost().getReactInstanceManager().getCurrentReactContext())
                .getAuthToken(new PromiseImpl(null, null));
        return sentToScripts.get(sentToScripts.size() - 1);
    }

    @Test
    public void thePageOpensWithTheGamesTokenForItsScriptsAndClearsItAsItCloses() {
        AppActivity game = Launcher.launch(null);
        BridgeJS.openVIPMemberPage("t9");
        // The second open comes straight after the first, so only one page activity may be
        // started.
        BridgeJS.openVIPMemberPage("t9");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNull("a second open within a second is dropped", shadowOf(game).getNextStartedActivity());

        // The page is built from the intent the game really started, so it carries the game's
        // token.
        ActivityController<VIPMemberRnActivity> page = Robolectric.buildActivity(VIPMemberRnActivity.class, intent).setup();
        // The React root view is the first child of the content view.
        ReactRootView view = (ReactRootView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("AviaVIPMember", view.getJSModuleName());
        assertEquals("assets://vipmember.android.bundle", view.getReactInstanceManager().getJSBundleFile());
        assertTrue(AuthParams.getInstance().active);
        assertEquals("Promise.resolve {\"type\":\"AUTH_TOKEN\",\"payload\":\"t9\"}", tokenForScripts());

        // Destroying the page is what resets AuthParams and releases the view's instance manager.
        page.pause().stop().destroy();
        assertFalse(AuthParams.getInstance().active);
        assertNull(AuthParams.getInstance().getToken());
        assertNull(view.getReactInstanceManager());

        // The same intent again finds no token, since the destroy above cleared it.
        page = Robolectric.buildActivity(VIPMemberRnActivity.class, intent).setup();
        assertTrue("without a token the page closes", page.get().isFinishing());
        assertEquals("Promise.reject {\"code\":\"GET_TOKEN_ERROR\",\"message\":\"token is empty\"}", tokenForScripts());
    }
}
