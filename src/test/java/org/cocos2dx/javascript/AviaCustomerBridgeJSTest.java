/*
 * Drives the customer-service page from the game's JSON commands through
 * AviaCustomerBridgeJS.callNativeFunction and from its scripts through
 * CustomerModule.callAviaCustomerMessage. Before each test the game is launched and
 * initAviaCustomerSDK runs with CONFIG. The tests then check the preloaded view in the game's
 * frame, the events and promise results recorded for the scripts, and the scripts the engine
 * evaluated. Opening starts CustomerRnActivity, which the test builds from the intent the game
 * started.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.PromiseImpl;
import com.ralrano.rn.customer.rn.CustomerModule;
import com.ralrano.rn.customer.rn.CustomerRnActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import rnmanager.ReactManager;

import static com.facebook.react.bridge.ReactApplicationContext.sentToScripts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The customer-service page from the game's calls; each test is a fresh start of the app. */
@RunWith(RobolectricTestRunner.class)
public class AviaCustomerBridgeJSTest {
    private static final String CONFIG = "{\"appId\":\"10001\",\"lang\":\"en\"}";
    private AppActivity game;

    @Before
    public void start() throws Exception {
        // The flag is static, so it is reset to let each test's init run as a first one.
        AviaCustomerBridgeJS.isInit = false;
        game = Launcher.launch(null);
        call("initAviaCustomerSDK", CONFIG);
        sentToScripts.clear();
    }

    /**
     * param is pasted in unquoted and must be JSON text, for example {"page":"faq"}.
     */
    private static void call(String cmd, String param) throws Exception {
        AviaCustomerBridgeJS.callNativeFunction("{\"cmd\":\"" + cmd + "\",\"param\":" + param + "}");
        Launcher.idle();
    }

    private ActivityController<CustomerRnActivity> open(String params) throws Exception {
        call("openCustomerPage", params);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The game must start the page by its explicit component class.
        assertEquals(CustomerRnActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CustomerRnActivity.class, intent).setup();
    }

    private static ReactRootView pageView(ActivityController<CustomerRnActivity> page) {
        return (ReactRootView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String initData() {
        // The promise's result is recorded like any other script event, so the newest entry is the
        // answer, for example "Promise.resolve {"config":...}".
        CustomerModule.get().getInitData(new PromiseImpl(null, null));
        return sentToScripts.get(sentToScripts.size() - 1);
    }

    @Test
    public void job1_initKeepsTheConfigAndPreloadsThePageHiddenInTheGame() {
        ReactRootView view = (ReactRootView) game.mFrameLayout.getChildAt(0);
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals("AviaCustomer", view.getJSModuleName());
        assertEquals("assets://customer.android.bundle", view.getReactInstanceManager().getJSBundleFile());
        // Before any open, init data holds only the config given to init.
        assertEquals("Promise.resolve {\"config\":" + CONFIG + "}", initData());
    }

    @Test
    public void job2_openShowsThePreloadedViewAndTellsItsScriptsTheParams() throws Exception {
        ReactInstanceManager preloaded = ReactManager.getInstance().getReactNativeHost().getReactInstanceManager();
        ActivityController<CustomerRnActivity> page = open("{\"page\":\"faq\"}");
        assertEquals(View.VISIBLE, pageView(page).getVisibility());
        assertSame(preloaded, pageView(page).getReactInstanceManager());
        // The preloaded view moves into the page, leaving the game's frame with no children.
        assertEquals(0, game.mFrameLayout.getChildCount());
        // The open params arrive wrapped as the payload of an OPEN_CUSTOMER_PAGE message.
        assertEquals(List.of("RCTDeviceEventEmitter.emit onAviaCustomerMessage {\"data\":{\"type\":\"OPEN_CUSTOMER_PAGE\",\"payload\":{\"page\":\"faq\"}}}"),
                sentToScripts);
        page.pause().stop().destroy();
    }

    @Test
    public void job3_messagesPassBothWaysAndAClosedPageIsBuiltAnewOnTheNextOpen() throws Exception {
        ReactInstanceManager preloaded = ReactManager.getInstance().getReactNativeHost().getReactInstanceManager();
        ActivityController<CustomerRnActivity> page = open("{\"page\":\"faq\"}");
        CustomerModule.get().callAviaCustomerMessage("{\"data\":{\"type\":\"TICKET_SENT\",\"id\":3}}");
        Launcher.idle();
        // The page's message is passed to the game whole, with its data wrapper included; account
        // messages are split into cmd and param instead.
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.contains(
                "window.AviaCustomerSDK?.acceptanceMessage({\"data\":{\"type\":\"TICKET_SENT\",\"id\":3}});"));

        sentToScripts.clear();
        call("sendAviaCustomerMessage", "{\"type\":\"UNREAD\",\"count\":2}");
        // The game's message goes to the scripts exactly as given, with no data wrapper added.
        assertEquals(List.of("RCTDeviceEventEmitter.emit onAviaCustomerMessage {\"type\":\"UNREAD\",\"count\":2}"), sentToScripts);

        CustomerModule.get().callAviaCustomerMessage("{\"data\":{\"type\":\"CLOSE_CUSTOMER_PAGE\"}}");
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        // Destroying the page leaves no module behind, so the next open needs a fresh one.
        assertNull(CustomerModule.get());

        page = open("{\"page\":\"chat\"}");
        // The next page runs on a new instance manager rather than the preloaded one. Its init
        // data adds the params of this latest open beside the config.
        assertNotSame(preloaded, pageView(page).getReactInstanceManager());
        assertEquals("Promise.resolve {\"config\":" + CONFIG + ",\"params\":{\"page\":\"chat\"}}", initData());
        page.pause().stop().destroy();
    }
}
