/* Stand-in for SafeDK's creative monitoring hook: it only logs. */
package com.safedk.android.analytics.brandsafety.creatives;

import android.util.Log;

public class CreativeInfoManager {
    public static void onVideoCompleted(String packageName, Object player, String source) {
        Log.d("SafeDK", "onVideoCompleted " + packageName + " " + source);
    }
}
