/*
 * Runs the payment cashier from start to finish: the game's calls into AviaPaymentProtocolJSB, the
 * page's BridgeModule as its scripts would use it, and the answers. Answers are recorded both as
 * scripts the engine evaluated for the game and as events and promise results sent to the page. A
 * local HTTP server answers settings and bundle requests: config and zip hold what it serves, and
 * requests records what it was asked. SDK state persists across tests and methods run in name
 * order, so later jobs build on job1's start and device id. Running a later job alone drops that
 * state.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.aviagames.onedata.android.OneAnalyticsSDK;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ralrano.rn.payment.api.AviaPaymentManager;
import com.ralrano.rn.payment.bridge.BridgeMgr;
import com.ralrano.rn.payment.bridge.BridgeModule;
import com.ralrano.rn.payment.ui.PaymentRnActivity;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.ralrano.rn.payment.cache.PaymentRnCacheViewManager;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import testsupport.BundleZips;
import testsupport.HttpsRoutes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The payment cashier from the game's calls, through the page's module as its scripts would call
 * it, and back to the game through the engine's callBack. The SDK is process-wide, as in the app:
 * job 1 makes the game's start, and the later jobs go on from it, in name order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AviaPaymentProtocolJSBTest {
    /**
     * These are the values the game starts the SDK with. job2 reads back userToken tok1,
     * environment "1" and sourceFlag "game", which is given here as "Game".
     */
    static final String START = "{\"appID\":\"10001\",\"userToken\":\"tok1\",\"paymentMode\":\"1\",\"logMode\":\"1\","
            + "\"accessKey\":\"ak\",\"secretKey\":\"sk\",\"sourceFlag\":\"Game\"}";
    /**
     * The product the game presents; productID p1 comes back to the game in the order and in the
     * completion.
     */
    static final String PRODUCT = "{\"amount\":\"9.99\",\"productID\":\"p1\",\"activityID\":\"a1\","
            + "\"assets\":[{\"type\":1,\"assetID\":\"x1\",\"title\":\"Coins\",\"value\":\"100\"}],\"addMoreProducts\":[]}";
    static final String REQUEST = "{\"countryCode\":\"US\",\"currencyCode\":\"USD\",\"lang\":\"en\",\"extendData\":{\"orderNo\":\"o1\"}}";
    static HttpServer server;
    static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * A null value makes the server answer 404; update sets both before restarting the SDK.
     */
    static volatile byte[] config;
    static volatile byte[] zip;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress when
        // routing.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // Paths ending in .zip get the bundle, and every other path gets the settings JSON.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".zip") ? zip : config;
            // A length of -1 sends no body, which matches the 404 case, where nothing is written.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // bundles.example is handed to HttpsRoutes along with the local server's base URL and
        // port.
        HttpsRoutes.route("bundles.example", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    static void waitFor(BooleanSupplier done) {
        // Idles until done holds or 10 seconds pass, then asserts it, so a timeout fails the test
        // instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) Launcher.idle();
        assertTrue(done.getAsBoolean());
    }

    /** The last message the game got through callBack with this cmd. */
    static JSONObject toGame(String cmd) throws Exception {
        // Walks back from the newest script, so a repeated cmd yields its latest message; only
        // scripts starting with { are parsed.
        for (int i = Cocos2dxJavascriptJavaBridge.evaluated.size() - 1; i >= 0; i--) {
            String script = Cocos2dxJavascriptJavaBridge.evaluated.get(i);
            if (script.startsWith("{") && new JSONObject(script).getString("cmd").equals(cmd)) return new JSONObject(script);
        }
        return null;
    }

    /** The last thing the page's scripts got that starts so. */
    static String toPage(String prefix) {
        for (int i = ReactApplicationContext.sentToScripts.size() - 1; i >= 0; i--) {
            if (ReactApplicationContext.sentToScripts.get(i).startsWith(prefix)) return ReactApplicationContext.sentToScripts.get(i);
        }
        return null;
    }

    static JSONObject resolved(String prefix) throws Exception {
        String call = toPage("Promise.resolve " + prefix);
        // Strips the 16-character "Promise.resolve " prefix and parses the rest; returns null when
        // no result starts with that prefix.
        return call == null ? null : new JSONObject(call.substring("Promise.resolve ".length()));
    }

    static BridgeModule module() {
        return BridgeMgr.INSTANCE.getBridgeModule();
    }

    /** Opens the cashier as the game does, and starts the page it asks for. */
    static ActivityController<PaymentRnActivity> open(AppActivity game) {
        // presentPayment takes the product and request JSON. The test then builds the page from
        // the intent the game started, since Robolectric only records it.
        AviaPaymentProtocolJSB.presentPayment(PRODUCT, REQUEST);
        Launcher.idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PaymentRnActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PaymentRnActivity> page = Robolectric.buildActivity(PaymentRnActivity.class, intent).setup();
        Launcher.idle();
        return page;
    }

    static void close(ActivityController<PaymentRnActivity> page) {
        // Closes through the page's own dismiss, then runs the page down to destroy so the next
        // open finds no page up.
        module().dismiss();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        Launcher.idle();
    }

    @Test
    public void job1_startConfiguresTheSdkChecksTheSettingsServerAndPreloadsTheCashier() throws Exception {
        AppActivity game = Launcher.launch(null);
        // Invalid JSON sends a throwError whose reason mentions it, and leaves the SDK
        // uninitialised.
        AviaPaymentProtocolJSB.start("not json");
        assertTrue(toGame("throwError").getJSONObject("data").getString("reason").contains("not"));
        assertFalse(AviaPaymentManager.INSTANCE.isInit());

        // The device id set here is the one job3 later finds in the order's risk info.
        AviaPaymentProtocolJSB.setDeviceID("d1");
        AviaPaymentProtocolJSB.start(START);
        // config is still null, so the settings request gets a 404; the test waits for the
        // hot-update check-fail event before checking init.
        waitFor(() -> OneAnalyticsSDK.tracked.stream().anyMatch(e -> e.startsWith("deposit deposit_hot_update_check_fail ")));
        assertTrue(AviaPaymentManager.INSTANCE.isInit());
        // The first request carries env=sandbox, flag=game, version=2 and device id d1.
        assertTrue(requests.get(0), requests.get(0).startsWith("/sdk/payment?env=sandbox&flag=game&version=2&deviceId=d1"));

        ReactRootView view = null;
        // The frame may hold other children, so the cashier preview is found by its module name.
        for (int i = 0; i < game.mFrameLayout.getChildCount(); i++) {
            View child = game.mFrameLayout.getChildAt(i);
            if (child instanceof ReactRootView && "AviaPayment_RN".equals(((ReactRootView) child).getJSModuleName())) view = (ReactRootView) child;
        }
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals("assets://payment.android.bundle", view.getReactInstanceManager().getJSBundleFile());
        assertNotNull(module());
    }

    @Test
    public void job2_presentOpensThePagePreloadedWithTheGamesProductAndTellsTheGame() throws Exception {
        AppActivity game = Launcher.launch(null);
        ActivityController<PaymentRnActivity> page = open(game);
        assertNotNull(toGame("paymentManagerDidAppear"));
        // The game is kept running while the cashier shows.
        assertTrue(Cocos2dxActivity._skipPause);
        ReactRootView view = (ReactRootView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("AviaPayment_RN", view.getJSModuleName());
        assertEquals(View.VISIBLE, view.getVisibility());

        ReactApplicationContext.sentToScripts.clear();
        // The page's start passes its bundle version, and the game can read it back afterwards.
        module().start("{\"bundleVersion\":\"2.1.3.5\"}", new PromiseImpl(null, null));
        // The SDK config is answered as a promise result starting with appID.
        JSONObject config = resolved("{\"appID\"");
        assertEquals("tok1", config.getString("userToken"));
        assertEquals("1", config.getString("environment"));
        assertEquals("game", config.getString("sourceFlag"));
        // The product and request reach the scripts as a presentPaymentReactView event once the
        // page has started.
        String present = toPage("RCTDeviceEventEmitter.emit presentPaymentReactView ");
        JSONObject shown = new JSONObject(present.substring(present.indexOf('{')));
        assertEquals(1, shown.getJSONObject("product").getJSONArray("assets").getJSONObject(0).getInt("type"));
        assertEquals("o1", shown.getJSONObject("request").getJSONObject("extendData").getString("orderNo"));
        assertEquals("2.1.3.5", AviaPaymentProtocolJSB.getBundleVersion());

        // Init data combines the request's currency and extendData with the start config, secret
        // key included.
        module().getInitData("{}", new PromiseImpl(null, null));
        JSONObject init = resolved("{\"lang\"");
        assertEquals("USD", init.getString("currencyCode"));
        assertEquals("sk", init.getJSONObject("config").getString("secretKey"));
        assertEquals("o1", init.getJSONObject("extendData").getString("orderNo"));
        close(page);
        // Closing tells the game paymentManagerDidDisappear and lets it pause again.
        assertNotNull(toGame("paymentManagerDidDisappear"));
        assertFalse(Cocos2dxActivity._skipPause);
    }

    @Test
    public void job3_anOrderFromThePageGoesToTheGameWithRiskInfoAndTheGamesAnswerBackToThePage() throws Exception {
        AppActivity game = Launcher.launch(null);
        // Session id rs1 must appear in the next order's risk info.
        AviaPaymentProtocolJSB.startRiskifiedBeacon("brand", "rs1");
        ActivityController<PaymentRnActivity> page = open(game);
        String info = "{\"paymentMethod\":4,\"riskInfo\":{\"riskInfoReqCustomParams\":{\"pasteCardNum\":\"1\",\"deviceId\":\"spoof\"}}}";

        module().createOrder(PRODUCT, info, new PromiseImpl(null, null));
        // The order waits for location permission. Denying request 1001 (grant result -1 is
        // PERMISSION_DENIED) rejects the page's promise and sends no deposit to the game.
        page.get().onRequestPermissionsResult(1001, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {-1});
        assertTrue(toPage("Promise.reject ").contains("permission_denied"));
        assertNull(toGame("paymentManagerDeposit"));

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The same order is sent again, now with the permission granted.
        module().createOrder(PRODUCT, info, new PromiseImpl(null, null));
        Launcher.idle();
        JSONObject deposit = toGame("paymentManagerDeposit").getJSONObject("data");
        JSONObject paymentInfo = deposit.getJSONObject("paymentInfo");
        assertEquals(4, paymentInfo.getInt("paymentMethod"));
        // Risk info keeps the page's pasteCardNum, but its deviceId "spoof" is replaced by d1 from
        // job1. The beacon's rs1 and a non-empty cybsSessionId are added.
        JSONObject risk = paymentInfo.getJSONObject("riskInfo");
        assertEquals("rs1", risk.getString("riskifiedSessionId"));
        assertFalse(risk.getString("cybsSessionId").isEmpty());
        assertEquals("d1", risk.getJSONObject("riskInfoReqCustomParams").getString("deviceId"));
        assertEquals("1", risk.getJSONObject("riskInfoReqCustomParams").getString("pasteCardNum"));
        assertEquals("p1", deposit.getJSONObject("productInfo").getString("productID"));

        module().getHttpHeader("{}", new PromiseImpl(null, null));
        // The header's security-token begins with the access key ak followed by a colon.
        assertTrue(resolved("{\"Content-Type\"").getString("security-token").startsWith("ak:"));
        module().encryptCard("4111111111111111", new PromiseImpl(null, null));
        // substring(16) drops "Promise.resolve "; the encrypted card decodes to 256 bytes.
        assertEquals(256, android.util.Base64.decode(toPage("Promise.resolve ").substring(16), 0).length);

        // The game's answer resolves the page's pending order promise with its orderId.
        AviaPaymentProtocolJSB.requestPayment("{\"orderId\":\"o9\"}");
        Launcher.idle();
        assertEquals("o9", resolved("{\"orderId\"").getString("orderId"));

        // An error JSON reaches the game under error. The null-error call after it reports the
        // product under data instead.
        module().paymentComplete(PRODUCT, info, "{\"code\":7,\"message\":\"declined\"}");
        Launcher.idle();
        assertEquals("{\"code\":7,\"message\":\"declined\"}", toGame("paymentManagerDidComplete").getJSONObject("error").toString());
        module().paymentComplete(PRODUCT, info, null);
        module().clickCustomEvent("{\"name\":\"help\"}");
        Launcher.idle();
        assertEquals("p1", toGame("paymentManagerDidComplete").getJSONObject("data").getJSONObject("productInfo").getString("productID"));
        assertEquals("help", toGame("paymentManagerDidClickCustomEvent").getJSONObject("data").getJSONObject("customEvent").getString("name"));
        close(page);
    }

    @Test
    public void job4_theGameUpdatesTheTokenAndClosesThePageWhichOpensOnceAtATime() throws Exception {
        AppActivity game = Launcher.launch(null);
        ActivityController<PaymentRnActivity> page = open(game);
        // The new token is pushed to the open page's scripts as an updateUserToken event.
        AviaPaymentProtocolJSB.updateUserToken("tok2");
        assertEquals("RCTDeviceEventEmitter.emit updateUserToken {\"userToken\":\"tok2\"}", toPage("RCTDeviceEventEmitter.emit updateUserToken"));

        // A second present while the cashier is open starts no activity.
        AviaPaymentProtocolJSB.presentPayment(PRODUCT, REQUEST);
        Launcher.idle();
        assertNull(shadowOf(game).getNextStartedActivity());

        AviaPaymentProtocolJSB.dismissPayment();
        // dismissPayment asks the scripts to close, with a null argument; the test then closes the
        // page itself.
        assertEquals("RCTDeviceEventEmitter.emit dismissPaymentReactView null", toPage("RCTDeviceEventEmitter.emit dismiss"));
        close(page);
        // A fresh open after the close succeeds.
        close(open(game));
    }

    /** Starts the activity the page asked for, and lets it reach the payment app or page. */
    static <T extends android.app.Activity> ActivityController<T> started(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        Launcher.idle();
        return controller;
    }

    /** Brings the app back from the payment app or page with this link. */
    static void back(ActivityController<?> controller, String link) {
        // Pausing, then delivering the return link as a VIEW intent, then resuming, imitates
        // coming back from the outside app.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).resume();
        Launcher.idle();
    }

    @Test
    public void job5_payPalVenmoAndGooglePayAnswerThePageOnlyWithWhatTheirReturnSays() throws Exception {
        AppActivity game = Launcher.launch(null);
        ActivityController<PaymentRnActivity> page = open(game);

        module().toPaypal("{\"amount\":\"5\",\"clientToken\":\"ct\"}", new PromiseImpl(null, null));
        ActivityController<com.ralrano.rn.payment.paysdk.PayPalActivity> payPal = started(page.get(), com.ralrano.rn.payment.paysdk.PayPalActivity.class);
        Intent approval = shadowOf(payPal.get()).getNextStartedActivity();
        // The approval link must carry the return path ending in braintree/paypal/success.
        assertTrue(approval.getData().getQueryParameter("return_url").endsWith("/1002/v1/flux/payment/braintree/paypal/success"));
        // Coming back with no return link is answered as a cancel.
        payPal.pause().resume();
        assertTrue(toPage("Promise.reject ").contains("cancel"));

        module().toPaypal("{\"amount\":\"5\",\"clientToken\":\"ct\"}", new PromiseImpl(null, null));
        payPal = started(page.get(), com.ralrano.rn.payment.paysdk.PayPalActivity.class);
        // A success return resolves with a nonce starting tokenpp_ and with device data containing
        // correlation_id.
        back(payPal, "org.cocos2dx.javascript.braintree.paypal://onetouch/v1/success?PayerID=P1");
        JSONObject paid = resolved("{\"nonce\"");
        assertTrue(paid.getString("nonce").startsWith("tokenpp_"));
        assertTrue(paid.getString("deviceData").contains("correlation_id"));

        android.content.pm.PackageInfo venmoApp = new android.content.pm.PackageInfo();
        venmoApp.packageName = "com.venmo";
        // The package com.venmo is installed through the package manager before toVenmo is called.
        shadowOf(game.getPackageManager()).installPackage(venmoApp);
        module().toVenmo("{\"amount\":\"5\",\"clientToken\":\"ct\",\"merchantId\":\"m1\"}", new PromiseImpl(null, null));
        ActivityController<com.ralrano.rn.payment.paysdk.VenmoActivity> venmo = started(page.get(), com.ralrano.rn.payment.paysdk.VenmoActivity.class);
        // An error return rejects with the link's errorMessage; the success return below resolves
        // with its paymentMethodNonce, vn1.
        back(venmo, "org.cocos2dx.javascript.braintree.venmo://x-callback-url/vzero/auth/venmo/error?errorMessage=Declined");
        assertTrue(toPage("Promise.reject ").contains("Declined"));
        module().toVenmo("{\"amount\":\"5\",\"clientToken\":\"ct\",\"merchantId\":\"m1\"}", new PromiseImpl(null, null));
        venmo = started(page.get(), com.ralrano.rn.payment.paysdk.VenmoActivity.class);
        back(venmo, "org.cocos2dx.javascript.braintree.venmo://x-callback-url/vzero/auth/venmo/success?paymentMethodNonce=vn1&username=joe");
        assertEquals("vn1", resolved("{\"nonce\"").getString("nonce"));

        module().toGooglePay("{\"payUrl\":\"https://checkout.example/pay\"}", new PromiseImpl(null, null));
        ActivityController<com.ralrano.rn.payment.paysdk.GooglePayActivity> googlePay = started(page.get(), com.ralrano.rn.payment.paysdk.GooglePayActivity.class);
        // The page's App Link on the payment server reaches the activity through the package manager.
        String link = "https://" + com.ralrano.rn.payment.utils.PaymentConfig.getPaymentHost(game) + "/return?status=success";
        // The https return link on the payment host, opened as browsable, resolves to
        // GooglePayActivity.
        assertEquals(com.ralrano.rn.payment.paysdk.GooglePayActivity.class.getName(), game.getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE), 0).activityInfo.name);
        back(googlePay, link);
        // The status=success link resolves with status 1.
        assertEquals(1, resolved("{\"status\"").getInt("status"));
        // Recreated (the phone turned on the way back), it opens no second payment page and hears the return.
        module().toGooglePay("{\"payUrl\":\"https://checkout.example/pay\"}", new PromiseImpl(null, null));
        googlePay = started(page.get(), com.ralrano.rn.payment.paysdk.GooglePayActivity.class);
        // Clears the first start, so only what recreate starts would be seen.
        shadowOf(googlePay.get()).clearNextStartedActivities();
        googlePay.recreate();
        assertNull(shadowOf(googlePay.get()).getNextStartedActivity());
        // After recreate, no new payment page is started and the result resolves with status 0.
        assertEquals(0, resolved("{\"status\"").getInt("status"));
        // Started afresh by the return link (the first was gone), it hands on the link's status.
        module().toGooglePay("{\"payUrl\":\"https://checkout.example/pay\"}", new PromiseImpl(null, null));
        Robolectric.buildActivity(com.ralrano.rn.payment.paysdk.GooglePayActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link.replace("success", "cancel")))).setup();
        // A fresh activity started by the cancel link resolves with status 3.
        assertEquals(3, resolved("{\"status\"").getInt("status"));
        close(page);
    }

    /** Serves an update of the payment bundle to version, and has the game start the SDK again. */
    static void update(String version) throws Exception {
        // The served zip holds payment.android.bundle at the given version, and the settings name
        // that version, gray true and the zip URL.
        zip = BundleZips.zip("payment.android.bundle", version);
        config = ("{\"version\":\"" + version + "\",\"gray\":true,\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/p.zip\"}").getBytes(StandardCharsets.UTF_8);
        // Counting verify-success events before the restart lets the wait tell this update's event
        // apart from earlier ones.
        long before = OneAnalyticsSDK.tracked.stream().filter(e -> e.startsWith("deposit deposit_bundle_verify_success ")).count();
        AviaPaymentProtocolJSB.start(START);
        waitFor(() -> OneAnalyticsSDK.tracked.stream().filter(e -> e.startsWith("deposit deposit_bundle_verify_success ")).count() > before);
    }

    static String cashierBundle() {
        return PaymentRnCacheViewManager.getInstance().getNativeHost().getReactInstanceManager().getJSBundleFile();
    }

    @Test
    public void job6_anInstalledBundleReloadsTheCashierOnlyFromTheBuiltInVersionOnAndWaitsWhileItIsOpen() throws Exception {
        AppActivity game = Launcher.launch(null);
        // 2.1.0 leaves the cashier on the built-in assets bundle; job2 saw the page report
        // 2.1.3.5.
        update("2.1.0");
        assertEquals("assets://payment.android.bundle", cashierBundle());

        ReactInstanceManager replaced = PaymentRnCacheViewManager.getInstance().getNativeHost().getReactInstanceManager();
        // 2.1.4 reloads the cashier from the installed file, and the old instance manager is left
        // without a context.
        update("2.1.4");
        assertTrue(cashierBundle(), cashierBundle().endsWith("payment.android.bundle") && new java.io.File(cashierBundle()).exists());
        assertNull(replaced.getCurrentReactContext());

        ActivityController<PaymentRnActivity> page = open(game);
        String shown = cashierBundle();
        // While a page is open the update waits, and the cashier switches only after close.
        update("2.1.5");
        assertEquals(shown, cashierBundle());
        close(page);
        assertNotEquals(shown, cashierBundle());

        // A cashier built on the page that opened it (as after a page opened before the start) and
        // reloaded at its close is built again on the next page, not on the closed one.
        PaymentRnCacheViewManager.getInstance().releaseView(game);
        page = open(game);
        update("2.1.6");
        close(page);
        page = open(game);
        // The reopened page's root view has this new page as its context, not the destroyed one.
        assertSame(page.get(), ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0).getContext());
        close(page);
    }

    @Test
    public void job7_theGamesRiskSdksAndThePagesGpsGiveTheirIdsToTheOrdersRiskInfo() throws Exception {
        AppActivity game = Launcher.launch(null);
        // The telemetry SDK reads its config from the local SDK server.
        app.telemetry.ConfigStoreFactory.INSTANCE.setConfigServer(app.telemetry.LocalSdkServer.INSTANCE.getAddress());
        AviaPaymentProtocolJSB.startForter("merchant1", "site1");
        // Waits until the SDK is active and has taken merchant1 before tracking.
        waitFor(() -> app.telemetry.StateNotifier.shared.sdkState().stateFlow().getValue() == app.core.SdkState.ACTIVE);
        app.telemetry.SdkClient sdk = app.telemetry.SdkClient.getInstance();
        waitFor(() -> "merchant1".equals(sdk.getSdkConfigSafe().merchantAccountId()));
        app.telemetry.LocalSdkServer.INSTANCE.getRequests().clear();
        // Track type 0 is valid; flushing sends a /v2 request that carries the merchant account
        // id.
        AviaPaymentProtocolJSB.forterTrack(0, "x");
        sdk.flushEventsBuffer();
        assertEquals("merchant1", new JSONObject(app.telemetry.LocalSdkServer.INSTANCE.next("/v2").getBody()).getString("merchantAccountId"));
        AviaPaymentProtocolJSB.updateRiskifiedSessionToken("rs2");
        // values().length is one past the last type, so the game gets a throwError with the reason
        // shown.
        AviaPaymentProtocolJSB.forterTrack(app.telemetry.TrackType.values().length, "x");
        Launcher.idle();
        assertEquals("actionType is invalid. value is =1", toGame("throwError").getJSONObject("data").getString("reason"));

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        // Latitude 32.5 and longitude 34.9 are simulated on the GPS provider after permission is
        // granted.
        fix.setLatitude(32.5);
        fix.setLongitude(34.9);
        shadowOf((android.location.LocationManager) game.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        ActivityController<PaymentRnActivity> page = open(game);
        module().getGPS(new PromiseImpl(null, null));
        assertEquals("32.5", resolved("{\"latitude\"").getString("latitude"));

        module().getRiskInfo(new PromiseImpl(null, null));
        JSONObject risk = resolved("{\"forterMobileUid\"");
        // Risk info gives GPS as longitude then latitude, "34.9 32.5". The mobile uid is the
        // session's user id, and the session id is the updated rs2.
        assertEquals("34.9 32.5", risk.getJSONObject("riskInfoReqCustomParams").getString("gps"));
        assertEquals(app.telemetry.SessionToken.Companion.getInfo().getUserId(), risk.getString("forterMobileUid"));
        assertFalse(risk.getString("forterMobileUid").isEmpty());
        assertEquals("rs2", risk.getString("riskifiedSessionId"));
        close(page);
    }
}
