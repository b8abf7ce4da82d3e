/*
 * Drives the withdraw page the way the game's scripts do: each job sends a JSON command through
 * AviaWithdrawBridgeJS.callNativeFunction, idles the app, then checks what reached the analytics
 * list, the React views and the messages sent to the page's scripts. A local HttpServer, started
 * once for the class, answers the settings and bundle requests, and the static config and zip
 * fields choose its answers, so a job changes them before it calls init. The SDK state carries
 * over from job to job, which is why the jobs must run in name order, with job 1's init preloading
 * the view that jobs 2 and 3 open.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.aviagames.onedata.android.OneAnalyticsSDK;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ralrano.rn.withdraw.react.WithdrawModule;
import com.ralrano.rn.withdraw.react.WithdrawRnActivity;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import hotupdate.HotUpdateManager;
import hotupdate.RnPreloader;
import testsupport.BundleZips;
import testsupport.HttpsRoutes;
import tracking.WithdrawConfig;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The withdraw page from the game's calls. The SDK is process-wide, as in the app: job 1 makes the
 * game's one init, and the later jobs go on from it, in name order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AviaWithdrawBridgeJSTest {
    /**
     * The init param: env, projectName and deviceId come back in the settings request's query
     * (env=test, flag=proj, deviceId=d1, channel=proj), and lang ends up in WithdrawConfig's app
     * info.
     */
    private static final String INIT = "{\"env\":\"test\",\"projectName\":\"proj\",\"lang\":\"en\",\"appId\":\"10001\",\"deviceId\":\"d1\"}";
    private static HttpServer server;
    /**
     * Every request URI, in arrival order; the handler adds on the server's own thread while the
     * jobs read on theirs, hence the copy-on-write list.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Written by the jobs and read by the server thread, so volatile; null makes every non-zip
     * request answer 404.
     */
    private static volatile String config;
    /**
     * Body for any path ending in .zip; while null those requests answer 404 too.
     */
    private static volatile byte[] zip;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back below through getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The one context at "/" catches every path the SDK asks for.
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // A path ending in .zip gets the bundle zip, anything else gets the config text.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".zip") ? zip
                    : config != null ? config.getBytes(StandardCharsets.UTF_8) : null;
            // A length of -1 sends no body, used for the 404; otherwise the exact byte count is
            // declared before writing.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            // Closing ends the exchange; without it the client would keep waiting for the response
            // to finish.
            exchange.close();
        });
        server.start();
        // The bundle base address setting (https://sdk.example/...) reaches the test's server.
        HttpsRoutes.route("sdk.example", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * The param is spliced in as raw text, so it must already be a JSON object; idling afterwards
     * lets main-thread work posted by the command run before the job asserts.
     */
    private static void call(String cmd, String param) throws Exception {
        AviaWithdrawBridgeJS.callNativeFunction("{\"cmd\":\"" + cmd + "\",\"param\":" + param + "}");
        Launcher.idle();
    }

    /**
     * Polls for up to 10 seconds, idling each round so work handed back to the main thread can
     * run; the final assert fails the job if the deadline passes first.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) Launcher.idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * True once at least times entries start with "car_withdraw <event> "; the trailing space
     * keeps a longer event name sharing the same start from counting, and the count lets job 4
     * wait for the second bundle_verify_success.
     */
    private static boolean tracked(String event, int times) {
        return OneAnalyticsSDK.tracked.stream().filter(e -> e.startsWith("car_withdraw " + event + " ")).count() >= times;
    }

    /** Opens the page with a token, as the game does, and starts the activity it asks for. */
    private static ActivityController<WithdrawRnActivity> open(AppActivity game, String token) throws Exception {
        call("openAviaWithdrawApp", "{\"token\":\"" + token + "\",\"userId\":\"u1\"}");
        // Takes the next intent the game started; if the command started nothing this is null and
        // the next line throws.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WithdrawRnActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so the page is showing.
        return Robolectric.buildActivity(WithdrawRnActivity.class, intent).setup();
    }

    private static ReactRootView pageView(ActivityController<WithdrawRnActivity> page) {
        // The page's ReactRootView is the first child of the content view; any other view there
        // makes the cast fail.
        return (ReactRootView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The message types the page's scripts received, in order. */
    private static List<String> toPage() throws Exception {
        List<String> types = new ArrayList<>();
        for (String call : ReactApplicationContext.sentToScripts) {
            // Every call must be an emit of onAviaWithdrawMessage; the JSON after the first brace
            // is parsed for data.type.
            assertTrue(call, call.startsWith("RCTDeviceEventEmitter.emit onAviaWithdrawMessage {"));
            types.add(new JSONObject(call.substring(call.indexOf('{'))).getJSONObject("data").getString("type"));
        }
        return types;
    }

    @Test
    public void job1_initKeepsConfigChecksTheSettingsServerAndPreloadsThePage() throws Exception {
        AppActivity game = Launcher.launch(null);
        call("initAviaWithdrawSDK", INIT);
        // config is still null, so the settings check gets a 404 and ends in
        // hot_update_check_fail; waiting for it means the request has been made.
        waitFor(() -> tracked("hot_update_check_fail", 1));

        assertEquals("en", WithdrawConfig.getInstance().getAppInfo().getString("lang"));
        // The first request is the settings check, carrying the bundled version 1.1.0.
        assertTrue(requests.get(0), requests.get(0).startsWith("/app-sdk/bundles/withdraw?env=test&flag=proj&version=1.1.0"));
        assertTrue(requests.get(0), requests.get(0).contains("&deviceId=d1&channel=proj"));
        // The preloaded view sits invisible in the game's frame layout until the page is opened.
        ReactRootView view = (ReactRootView) game.mFrameLayout.getChildAt(0);
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals("AviaWithdraw", view.getJSModuleName());
        // No update has been downloaded, so the view runs the bundle from assets.
        assertEquals("assets://withdraw.android.bundle", view.getReactInstanceManager().getJSBundleFile());
        assertNotNull(WithdrawModule.get());
    }

    @Test
    public void job2_openNeedsATokenShowsThePreloadedViewOnceAndAgainAfterClosing() throws Exception {
        AppActivity game = Launcher.launch(null);
        // Without a token the open call starts no activity.
        call("openAviaWithdrawApp", "{\"userId\":\"u1\"}");
        assertNull(shadowOf(game).getNextStartedActivity());

        ActivityController<WithdrawRnActivity> page = open(game, "t1");
        ReactRootView view = pageView(page);
        assertEquals(View.VISIBLE, view.getVisibility());
        // The page reuses the preloaded React instance rather than building its own.
        assertSame(RnPreloader.getInstance().getHost().getReactInstanceManager(), view.getReactInstanceManager());

        ReactApplicationContext.sentToScripts.clear();
        // The page's WITHDRAW_LAUNCH is answered with three messages in order: app info, token,
        // then the open-page message.
        WithdrawModule.get().callAviaWithdrawMessage("{\"data\":{\"type\":\"WITHDRAW_LAUNCH\"}}");
        // Advances the main looper's clock by a second, so posts delayed within that time run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("DATA_SYNC_APP_INFO", "AUTH_TOKEN", "OPEN_WITHDRAW_PAGE"), toPage());
        String sync = ReactApplicationContext.sentToScripts.get(0);
        // The app info carries userId and lang but not the token, which travels only as the
        // AUTH_TOKEN payload.
        assertTrue(sync, sync.contains("\"userId\":\"u1\"") && sync.contains("\"lang\":\"en\"") && !sync.contains("t1"));
        assertTrue(ReactApplicationContext.sentToScripts.get(1).contains("\"payload\":\"t1\""));

        // Opening again while the page is up starts nothing.
        call("openAviaWithdrawApp", "{\"token\":\"t1\"}");
        assertNull(shadowOf(game).getNextStartedActivity());
        page.pause().stop().destroy();
        // Once the first page is destroyed, opening works again.
        open(game, "t1").pause().stop().destroy();
    }

    @Test
    public void job3_messagesPassBetweenPageAndGameAndTheCloseMessageClosesThePage() throws Exception {
        AppActivity game = Launcher.launch(null);
        ActivityController<WithdrawRnActivity> page = open(game, "t2");

        // A page message with an eventName reaches the game as an acceptanceMessage call,
        // eventName becoming cmd and data becoming param.
        WithdrawModule.get().callAviaWithdrawMessage("{\"eventName\":\"withdrawDone\",\"data\":{\"type\":\"WITHDRAW_DONE\",\"amount\":5}}");
        Launcher.idle();
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.contains(
                "window.AviaWithdrawSDK?.acceptanceMessage({\"cmd\":\"withdrawDone\",\"param\":{\"type\":\"WITHDRAW_DONE\",\"amount\":5}});"));

        ReactApplicationContext.sentToScripts.clear();
        // The game's message reaches the page wrapped under data, sent right away.
        call("sendAviaWithdrawMessage", "{\"type\":\"BALANCE\",\"value\":7}");
        assertEquals(List.of("RCTDeviceEventEmitter.emit onAviaWithdrawMessage {\"data\":{\"type\":\"BALANCE\",\"value\":7}}"),
                ReactApplicationContext.sentToScripts);

        WithdrawModule.get().callAviaWithdrawMessage("{\"data\":{\"type\":\"CLOSE_WITHDRAW_PAGE\"}}");
        // The close message finishes the activity at once, with no idling in between.
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
    }

    /** Serves an update config for version, with its zip. */
    private static void serve(String version) throws Exception {
        // The zip holds withdraw.android.bundle tagged with version; the config points its url at
        // /w.zip on this same server, so the download is served by the handler above.
        zip = BundleZips.zip("withdraw.android.bundle", version);
        config = "{\"version\":\"" + version + "\",\"gray\":true,\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/w.zip\"}";
    }

    private static String currentBundle() {
        return HotUpdateManager.getInstance().getCurrentBundle().getPath();
    }

    @Test
    public void job4_newerBundleReloadsThePreloadedViewOrWaitsWhileThePageIsOpen() throws Exception {
        AppActivity game = Launcher.launch(null);
        // The preloaded instance before any update, compared with the one after.
        ReactInstanceManager before = RnPreloader.getInstance().getHost().getReactInstanceManager();
        serve("1.2.0");
        call("initAviaWithdrawSDK", INIT);
        // The downloaded bundle has been checked once it is tracked as bundle_verify_success.
        waitFor(() -> tracked("bundle_verify_success", 1));
        ReactInstanceManager reloaded = RnPreloader.getInstance().getHost().getReactInstanceManager();
        // With no page open, the preloaded host is rebuilt on the new bundle file.
        assertNotSame(before, reloaded);
        assertEquals(currentBundle(), reloaded.getJSBundleFile());

        ActivityController<WithdrawRnActivity> page = open(game, "t3");
        serve("1.3.0");
        call("initAviaWithdrawSDK", INIT);
        // The second success is 1.3.0's, downloaded while the page is open.
        waitFor(() -> tracked("bundle_verify_success", 2));
        // The open page keeps the instance it started with; the newer bundle waits.
        assertSame(reloaded, pageView(page).getReactInstanceManager());
        page.pause().stop().destroy();

        page = open(game, "t3");
        // Opening after the close picks up the bundle 1.3.0 left waiting.
        assertTrue(currentBundle().contains("1.3.0"));
        assertEquals(currentBundle(), pageView(page).getReactInstanceManager().getJSBundleFile());
        page.pause().stop().destroy();
    }

    @Test
    public void job5_withdrawTrackingReachesAnalyticsAsCarWithdraw() throws Exception {
        Launcher.launch(null);
        // With config null the check fails with a 404; clearing the list first leaves only this
        // init's events.
        config = null;
        OneAnalyticsSDK.tracked.clear();
        call("initAviaWithdrawSDK", INIT);
        waitFor(() -> tracked("hot_update_check_fail", 1));
        // The start event is recorded under the car_withdraw prefix too; the list's first entry is
        // shown if it is missing.
        assertTrue(OneAnalyticsSDK.tracked.get(0), tracked("hot_update_check_start", 1));
    }
}
