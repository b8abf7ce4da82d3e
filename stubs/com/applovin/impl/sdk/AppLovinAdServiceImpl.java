/*
 * Stand-in for AppLovin's ad service (an ad service, not rebuilt): a click on a shown ad is
 * tracked to the listener and its link opened. The game's ad-click hook is woven into it.
 */
package com.applovin.impl.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.applovin.impl.sdk.ad.b;
import com.applovin.mediation.MaxRewardedAdListener;

public class AppLovinAdServiceImpl {
    public void trackAndLaunchClick(b ad, Activity activity, MaxRewardedAdListener listener, Uri clickUri) {
        listener.onAdClicked(ad);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, clickUri));
    }
}
