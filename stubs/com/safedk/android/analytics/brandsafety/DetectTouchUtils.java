/* Stand-in for SafeDK's touch hook: it only logs. */
package com.safedk.android.analytics.brandsafety;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;

public class DetectTouchUtils {
    public static void activityOnTouch(Activity activity, String packageName, MotionEvent event) {
        Log.d("SafeDK", "activityOnTouch " + packageName + " " + event);
    }
}
