/*
 * Stand-in for AppLovin's full-screen ad activity (an ad service, not rebuilt): it shows the ad
 * being played as one button, reports it displayed, hands a click to the ad service and, when
 * closed, rewards the user and reports the ad hidden. The game's ad-click hook is woven into it.
 */
package com.applovin.adview;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import com.applovin.impl.sdk.AppLovinAdServiceImpl;
import com.applovin.impl.sdk.ad.b;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class AppLovinFullscreenActivity extends Activity {
    /** The ad being shown and whom to tell, set by MaxRewardedAd.showAd. */
    public static b ad;
    public static MaxRewardedAdListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button view = new Button(this);
        view.setText("Open");
        view.setOnClickListener(v -> new AppLovinAdServiceImpl().trackAndLaunchClick(ad, this, listener, Uri.parse(ad.getClickUrl())));
        setContentView(view);
        listener.onAdDisplayed(ad);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listener.onUserRewarded(ad, new MaxReward() {});
        listener.onAdHidden(ad);
    }
}
