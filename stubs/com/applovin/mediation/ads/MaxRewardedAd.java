/*
 * Stand-in for AppLovin MAX's rewarded ad (an ad service, not rebuilt). Loading asks the ad
 * networks for an ad; this device reaches none, so every load ends in no fill. A served ad is
 * shown full screen by AppLovinFullscreenActivity.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.impl.sdk.ad.b_2;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> ads = new HashMap<>();

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private b_2 loaded;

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

    /** The ad networks' answer for the unit: no network is reached from this device. */
    static b_2 requestAd(String adUnitId) {
        return null;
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
