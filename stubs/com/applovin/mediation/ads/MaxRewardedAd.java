/*
 * Stand-in for AppLovin MAX's rewarded ad (an ad service, not rebuilt). Loading asks the ad
 * networks for an ad, here through the content provider of NETWORKS; this device has none, so a
 * load ends in no fill. A served ad is shown full screen by AppLovinFullscreenActivity.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.impl.sdk.ad.b;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    /** Where the ad networks answer: network name, placement, creative id, click link, direct download. */
    public static final String NETWORKS = "com.applovin.mediation.networks";
    private static final Map<String, MaxRewardedAd> ads = new HashMap<>();

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private b loaded;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId) {
        return ads.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = requestAd(adUnitId);
            if (loaded == null) {
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill"));
            } else {
                listener.onAdLoaded(loaded);
            }
        });
    }

    /** The ad networks' answer for the unit, or null for no fill. */
    private static b requestAd(String adUnitId) {
        try (Cursor ad = context().getContentResolver().query(Uri.parse("content://" + NETWORKS + "/" + adUnitId), null, null, null, null)) {
            if (ad == null || !ad.moveToFirst()) {
                return null;
            }
            return new b(ad.getString(0), ad.getString(1), ad.getString(2), ad.getString(3), ad.getInt(4) != 0);
        }
    }

    /** The app, as the SDK finds it without being handed one. */
    private static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd(String placement, String customData) {
        AppLovinFullscreenActivity.ad = loaded;
        AppLovinFullscreenActivity.listener = listener;
        loaded = null;
        revenueListener.onAdRevenuePaid(AppLovinFullscreenActivity.ad);
        Context context = context();
        context.startActivity(new Intent(context, AppLovinFullscreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
