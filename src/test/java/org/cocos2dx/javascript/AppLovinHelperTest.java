/*
 * Drives the rewarded-ad flow through the script bridge's calls, and reads the results from the
 * scripts the bridge evaluated. The AdNetworks provider, registered at MaxRewardedAd.NETWORKS,
 * counts each ad request. It returns one row from served, or no rows when served is null. Setup
 * clears served, the request count, the helper's static instance and the evaluated scripts, and
 * teardown clears the bridge's activity. Tests launch the app first, then preload, show, click and
 * close ads, idling the main looper so that posted work runs before each assertion.
 */
package org.cocos2dx.javascript;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.mediation.ads.MaxRewardedAd;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rewarded ad from the game's calls; the ad networks' answers are the test's. */
@RunWith(RobolectricTestRunner.class)
public class AppLovinHelperTest {
    /**
     * Static so that the provider instance built in setup and the tests share the same values.
     */
    static String[] served;
    static int requests;

    /** The ad networks, answering each request with the served ad, if any. */
    public static class AdNetworks extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            requests++;
            MatrixCursor ad = new MatrixCursor(new String[]{"network", "placement", "creative", "click", "direct"});
            // With served null the cursor is empty, which the retry test relies on as a failed
            // load.
            if (served != null) ad.addRow(served);
            return ad;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void reset() {
        served = null;
        requests = 0;
        // Clearing the static instance makes each test build a fresh helper instead of reusing the
        // previous test's helper.
        ReflectionHelpers.setStaticField(AppLovinHelper.class, "mInstace", null);
        Robolectric.buildContentProvider(AdNetworks.class).create(MaxRewardedAd.NETWORKS);
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
    }

    /** The next test's Application starts with no activity, as in the app. */
    @After
    public void forgetTheActivity() {
        BridgeJS.appActivity = null;
    }

    private static List<String> received(String callback) {
        // Keeps only evaluations of the named callback, recognised by the prefix the bridge puts
        // on every call it sends to the scripts.
        return Cocos2dxJavascriptJavaBridge.evaluated.stream()
                .filter(s -> s.startsWith("window.BridgeJS?." + callback + "(")).collect(Collectors.toList());
    }

    private static String last(String callback) {
        List<String> all = received(callback);
        // Throws if the callback was never received, which fails the test at that point.
        return all.get(all.size() - 1);
    }

    /** Shows the loaded ad for the scene, clicks it and closes it; returns the click event. */
    private static String showClickAndClose(String scene) throws Exception {
        BridgeJS.showAd("{\"scene\":\"" + scene + "\"}");
        // The show call starts the full-screen activity by intent, and that same intent is used
        // here to build and set up the activity.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<AppLovinFullscreenActivity> ad = Robolectric.buildActivity(AppLovinFullscreenActivity.class, shown).setup();
        // While the ad is on screen, the bridge's adId is still empty.
        assertEquals("", BridgeJS.adId);
        ((android.view.ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        Launcher.idle();
        String click = last("advertisingEventTrack");
        // Pausing, stopping and destroying the activity closes the ad, which is when the hide
        // event is sent.
        ad.pause().stop().destroy();
        Launcher.idle();
        return click;
    }

    @Test
    public void rewardedAdIsShownAndItsClickReported() throws Exception {
        Launcher.launch(null);
        // Before any ad has loaded, a show request reports status Unknown, with the scene read
        // from "ad_scene".
        BridgeJS.showAd("{\"ad_scene\":\"lobby\"}");
        Launcher.idle();
        assertTrue(last("advertisingShownComplete").contains("{\"status\":\"Unknown\",\"scene\":\"lobby\"}"));

        // The columns follow the provider's order: network, placement, creative, click URL and the
        // direct flag, here 0.
        served = new String[]{"net", "place", "cr1", "https://ads.test/click?id=ad42&load_type=store", "0"};
        BridgeJS.preLoadAd();
        Launcher.idle();
        assertTrue(received("advertisingEventTrack").stream().anyMatch(s -> s.contains("app_ads_fill")));
        String click = showClickAndClose("shop");
        // The adid comes from the click URL's id parameter, ad42, and this non-direct ad reports
        // adtype 1.
        assertTrue(click, click.contains("\"name\":\"app_ads_click\"") && click.contains("\"adid\":\"ad42\"") && click.contains("\"adtype\":1"));
        String statuses = received("advertisingShownComplete").toString();
        // The shown status for this show was Ready, and Display was reported before Hide.
        assertTrue(statuses, statuses.contains("Ready\",\"scene\":\"shop\"}") && statuses.indexOf("Display") < statuses.indexOf("Hide"));
        String hidden = received("advertisingEventTrack").stream().filter(s -> s.contains("app_ads_hide")).findFirst().get();
        // The click URL appears with its slashes written as \/, the escaping JSONObject applies.
        assertTrue(hidden, hidden.contains("\"adurl\":\"https:\\/\\/ads.test\\/click?id=ad42&load_type=store\""));

        // A direct-download ad's click is typed so, and the next full-screen ad starts afresh.
        served = new String[]{"net", "place", "cr2", "https://ads.test/click?id=ad43", "1"};
        BridgeJS.preLoadAd();
        Launcher.idle();
        click = showClickAndClose("shop");
        // The direct flag 1 turns into adtype 2.
        assertTrue(click, click.contains("\"adid\":\"ad43\"") && click.contains("\"adtype\":2"));
    }

    @Test
    public void failedLoadsAreRetriedWithGrowingDelays() {
        Launcher.launch(null);
        // Launching requests an ad once, and with served null that load fails without sending any
        // event track.
        assertEquals(1, requests);
        assertTrue(received("advertisingEventTrack").isEmpty());
        // The first retry comes exactly 2000 ms after the failure: there is no request at 1999 ms
        // and one at 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(1, requests);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(2, requests);
        // The second retry waits 4000 ms, double the first delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3999));
        assertEquals(2, requests);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(3, requests);
    }
}
