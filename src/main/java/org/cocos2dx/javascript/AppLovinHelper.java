/*
 * Drives one AppLovin MAX rewarded ad and reports its life cycle to the JavaScript side. init
 * creates and loads the ad with this object as both ad and revenue listener, and showAd picks a
 * scene and either shows the ad or reports Unknown. Listener callbacks send status changes through
 * callBackWithStatus and tracking events through adEventTrack, both via appActivity.bridgeJS.
 * rewardedAd and appActivity are static and start out null, so getInstance must get the activity
 * before any callback fires, and init must run before showAd. Load failures retry with growing
 * delays, while hiding or failing to display loads the next ad.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLovinHelper extends Activity implements MaxRewardedAdListener, MaxAdRevenueListener{
    /**
     * Shared by all calls; null until init, which preLoadAd checks but showAd and the retry
     * runnable do not.
     */
    private static MaxRewardedAd rewardedAd;
    private static AppLovinHelper mInstace;
    private static AppActivity appActivity;
    /**
     * Counts consecutive load failures for the retry delay; a successful load resets it to 0.
     */
    private int retryAttempt;

    /**
     * Used to create the ad and reported as domainId in impression, hide and click events.
     */
    private String unitId = "YOUR_AD_UNIT_ID";

    /**
     * Set by each showAd and kept afterwards, so later callbacks for that ad report the same
     * scene.
     */
    private String scene = "";
    /**
     * Of these values the code below sends Unknown, Ready, Display, Click, Hide and FailDisplay.
     */
    private String AviaAdertisementStatus_Unknown = "Unknown";       // 未知状态
    private String AviaAdertisementStatus_FailLoad = "FailLoad";     // 加载失败
    private String AviaAdertisementStatus_DidLoad = "DidLoad";       // 加载成功 适用于插屏
    private String AviaAdertisementStatus_Ready = "Ready";           // 加载成功 适用于激励视频
    private String AviaAdertisementStatus_Display = "Display";       // 展示成功
    private String AviaAdertisementStatus_Click = "Click";           // 点击
    private String AviaAdertisementStatus_Hide = "Hide";             // 关闭
    private String AviaAdertisementStatus_FailDisplay = "FailDisplay";   // 展示失败
    private String AviaAdertisementStatus_StartRewardAD = "StartRewardAD";   // 开始播放视频
    private String AviaAdertisementStatus_CompleteRewardAD = "CompleteRewardAD"; // 视频播放完毕

    private String  TAG = "AppLovinHelper";
    /**
     * The activity is stored only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static AppLovinHelper getInstance(AppActivity activity) {
        if (mInstace == null) {
            mInstace = new AppLovinHelper();
            AppLovinHelper.appActivity = activity;
        }
        return mInstace;
    }

    /**
     * Sends the event under the name advertisingEventTrack; each caller here sets a name key such
     * as app_ads_fill.
     */
    public void adEventTrack(JSONObject dataInfo) throws JSONException {
        appActivity.bridgeJS.customerCallBack("advertisingEventTrack", dataInfo);
    }

    /**
     * Every status report is a JSON object with status and the current scene, sent as
     * advertisingShownComplete.
     */
    public void callBackWithStatus(String status) throws JSONException {
        JSONObject resultInfo = new JSONObject();
        resultInfo.put("status", status);
        resultInfo.put("scene", this.scene);
        appActivity.bridgeJS.customerCallBack("advertisingShownComplete", resultInfo);
    }

    /**
     * Each call replaces rewardedAd and registers this object again before the first load.
     */
    public void init(){
        rewardedAd = MaxRewardedAd.getInstance(unitId);
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(this);
        rewardedAd.loadAd();
        Log.d(TAG, "loadAd");
    }

    /**
     * Does nothing before init; otherwise starts a load and tracks the request as app_ads_req.
     */
    public void preLoadAd() throws JSONException {
        if (rewardedAd == null) {
            return;
        }
        rewardedAd.loadAd();

        JSONObject resultInfo = new JSONObject();
        resultInfo.put("name", "app_ads_req");
        adEventTrack(resultInfo);
    }

    public void showAd(JSONObject data) throws JSONException {
        // ad_scene wins when present and non-empty, else scene is used, else the empty string; for
        // example {"scene":"shop"} gives shop.
        this.scene = (data.has("ad_scene") ? data.getString("ad_scene") : "");
        if (this.scene == null || this.scene.isEmpty()){
            this.scene = (data.has("scene") ? data.getString("scene") : "");
        }
        // Ready is reported just before showing; when the ad is not ready only Unknown is reported
        // and no new load is started here.
        if (rewardedAd.isReady()){
            String  extra = data.toString();
            callBackWithStatus(this.AviaAdertisementStatus_Ready);
            // Show ads if ready.
            rewardedAd.showAd(this.scene, extra);
        }
        else{
            callBackWithStatus(this.AviaAdertisementStatus_Unknown);
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.d(TAG, "onAdLoaded");
        // Resetting the counter makes the next failure wait 2 seconds again.
        this.retryAttempt = 0;
        JSONObject resultInfo = new JSONObject();
        try {
            resultInfo.put("name", "app_ads_fill");
            adEventTrack(resultInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.d(TAG, "onAdDisplayed");
        try {
            callBackWithStatus(this.AviaAdertisementStatus_Display);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The impression event carries the scene, unit ID and the serving network's name,
        // placement and creative ID.
        JSONObject resultInfo = new JSONObject();
        try {
            String networkName = ad.getNetworkName();
            String placement = ad.getNetworkPlacement();
            String creativeIdentifier = ad.getAdReviewCreativeId();
            resultInfo.put("name", "app_ads_imp");
            resultInfo.put("scene", this.scene);
            resultInfo.put("domainId", this.unitId);
            resultInfo.put("networkName", networkName);
            resultInfo.put("networkPlacement", placement);
            resultInfo.put("creativeIdentifier", creativeIdentifier);
            adEventTrack(resultInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.d(TAG, "onAdHidden");
        try {
            // The next ad is requested before Hide is reported; if preLoadAd throws, Hide is not
            // sent.
            preLoadAd();
            callBackWithStatus(this.AviaAdertisementStatus_Hide);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject resultInfo = new JSONObject();
        try {
            String networkName = ad.getNetworkName();
            String placement = ad.getNetworkPlacement();
            String creativeIdentifier = ad.getAdReviewCreativeId();
            String adid = BridgeJS.adId;
            String adurl = BridgeJS.adURL;
            // The ad type is sent as its enum ordinal, so reordering that enum changes the
            // reported number.
            int adtype = BridgeJS.adType.ordinal();
            resultInfo.put("name", "app_ads_hide");
            resultInfo.put("scene", this.scene);
            resultInfo.put("domainId", this.unitId);
            resultInfo.put("networkName", networkName);
            resultInfo.put("networkPlacement", placement);
            resultInfo.put("creativeIdentifier", creativeIdentifier);
            resultInfo.put("adid", adid);
            resultInfo.put("adurl",adurl);
            resultInfo.put("adtype",adtype);
            adEventTrack(resultInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Log.d(TAG, "onAdClicked");
        try {
            callBackWithStatus(this.AviaAdertisementStatus_Click);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The click event carries the same fields as the hide event, under the name app_ads_click.
        JSONObject resultInfo = new JSONObject();
        try {
            String networkName = ad.getNetworkName();
            String placement = ad.getNetworkPlacement();
            String creativeIdentifier = ad.getAdReviewCreativeId();
            String adid = BridgeJS.adId;
            String adurl = BridgeJS.adURL;
            int adtype = BridgeJS.adType.ordinal();
            resultInfo.put("name", "app_ads_click");
            resultInfo.put("scene", this.scene);
            resultInfo.put("domainId", this.unitId);
            resultInfo.put("networkName", networkName);
            resultInfo.put("networkPlacement", placement);
            resultInfo.put("creativeIdentifier", creativeIdentifier);
            resultInfo.put("adid", adid);
            resultInfo.put("adurl",adurl);
            resultInfo.put("adtype",adtype);
            adEventTrack(resultInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.d(TAG, "onAdLoadFailed");
        // Rewarded ad failed to load.
        // Retry with exponentially higher delays, up to a maximum delay of 64 seconds.
        retryAttempt++;
        // The delay is 2 to the power min(6, retryAttempt) seconds: 2 s after the first failure, 4
        // s after the second, 64 s from the sixth on.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

        // A Handler built without a Looper binds to the calling thread's Looper, so this callback
        // must run on a thread that has one.
        new Handler().postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                rewardedAd.loadAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d(TAG, "onAdDisplayFailed");
        // Rewarded ad failed to display; load the next ad.
        try {
            callBackWithStatus(this.AviaAdertisementStatus_FailDisplay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reloads at once, without the backoff, and leaves retryAttempt unchanged.
        rewardedAd.loadAd();
    }

    /**
     * Only logged; no status or event goes to the JavaScript side for the reward.
     */
    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        Log.d(TAG, "onUserRewarded");

    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        Log.d(TAG, "onAdRevenuePaid");

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DetectTouchUtils.activityOnTouch(this, "org.coco2dx", ev);
        return super.dispatchTouchEvent(ev);
    }
}
