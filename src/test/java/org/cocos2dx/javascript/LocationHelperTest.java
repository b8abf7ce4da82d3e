/*
 * Drives BridgeJS's location and vibration calls on a launched AppActivity under Robolectric. It
 * then checks what reached the scripts through Cocos2dxJavascriptJavaBridge.evaluated, or what the
 * shadow Vibrator was asked for. Each test launches anew through Launcher.launch. The @After
 * empties the static BridgeJS.appActivity so no test sees an activity left from an earlier test.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location and vibration from the game's calls. */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    /**
     * The test's Application; the LocationManager and Vibrator below are fetched from it and
     * driven through their shadows.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void forgetActivity() {
        // BridgeJS.appActivity is static, so without this it would still point at this test's
        // activity when the next test starts.
        BridgeJS.appActivity = null;
    }

    @Test
    public void lastKnownFixReachesTheScripts() throws Exception {
        AppActivity activity = Launcher.launch(null);
        // Launching may already have sent script calls; clearing here makes the emptiness check
        // below about getLocation alone.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        // No location permission is granted yet, so this call must send nothing to the scripts and
        // instead ask for permissions, with coarse location second in the request.
        BridgeJS.getLocation("{\"requestTag\":\"t1\"}");
        Launcher.idle();
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);

        // Fine location granted, GPS enabled and a fix simulated give the next call a last known
        // position to report.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(2.25);
        shadowOf(manager).simulateLocation(fix);
        // The requestTag from the call's JSON is echoed in the callback after provider, latitude
        // and longitude, so t2 here tells the scripts which request 48.5, 2.25 answers.
        BridgeJS.getLocation("{\"requestTag\":\"t2\"}");
        Launcher.idle();
        assertEquals("window.BridgeJS?.LocationCallBack({\"provider\":\"gps\",\"latitude\":48.5,\"longitude\":2.25,\"requestTag\":\"t2\"});",
                Cocos2dxJavascriptJavaBridge.evaluated.get(0));
    }

    @Test
    public void vibrationFollowsTheIntensity() throws Exception {
        Launcher.launch(null);
        // An intensity that is not a number gives a 200 ms vibration, while "1" gives 10 ms; both
        // are read from the shadow right after the call, with no idling in between.
        BridgeJS.vibrate("{\"intensity\":\"hall\"}");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        BridgeJS.vibrate("{\"intensity\":\"1\"}");
        assertEquals(10, shadowOf(vibrator).getMilliseconds());
    }
}
