/*
 * Wraps one BundleUpdater so the payment module can check for, download and switch to a hot-update
 * bundle, and reports each stage of that work as a tracking event. init must run first. It keeps
 * the application context, builds the UpdateConfig from the SDK name, device id and log mode, and
 * caches the current bundle; until then the other methods return null or do nothing. loadBundle
 * blocks overlapping runs with the isBundleLoading flag, which the update callback clears on
 * cancel, error, success or end. On success the cached bundleInfo is refreshed and the cached RN
 * payment views are reloaded, so later events carry the new version.
 */
package com.ralrano.rn.payment.hotfix;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrano.rn.payment.api.enums.AviaPaymentLogMode;
import com.ralrano.rn.payment.cache.PaymentRnCacheViewManager;
import com.ralrano.rn.payment.helper.GameConfigHelper;
import com.ralrano.rn.payment.helper.TrackHelper;
import com.ralrano.rn.payment.helper.VersionHelper;
import com.ralrano.rn.payment.utils.VersionUtil;

import updateconfig.UpdateConfig;

import bundle.BundleInfo;

import download.DownloadStep;
import download.DownloadTask;
import download.UpdateCallback;

import org.json.JSONException;
import org.json.JSONObject;

import updater.BundleUpdater;

public class BundleManager {
    /**
     * Created by the first init call and reused after that; while it is null, each public method
     * returns early.
     */
    private BundleUpdater agBundleManager;
    /**
     * True from the start of loadBundle until a callback reports cancel, error, success or end;
     * while it is set, further loadBundle calls return at once.
     */
    private boolean isBundleLoading = false;
    /**
     * Bundle reported as current at init and after each successful update, with no version filter;
     * tracking sends its version, or "0" when it is null.
     */
    private BundleInfo bundleInfo;
    /**
     * The application context rather than the caller's, so the singleton does not keep an Activity
     * alive; only init sets it.
     */
    private Context mContext;
    private BundleManager(){

    }

    /**
     * Lazy-holder idiom: the JVM creates INSTANCE on first access to Holder, and class
     * initialisation makes that happen once without explicit locking.
     */
    private static class Holder{
        private static final BundleManager INSTANCE = new BundleManager();
        static BundleManager getInstance(){
            return INSTANCE;
        }
    }

    public static BundleManager getInstance() {
        return Holder.getInstance();
    }

    /**
     * Deletes the stored bundle for this SDK name; does nothing before init.
     */
    public void clearBundleFile() {
        if(agBundleManager!=null) {
            agBundleManager.clearBundle(VersionHelper.INSTANCE.getSDK_NAME());
        }
    }
    /**
     * 获取当前加载的 Bundle
     */
    public BundleInfo getCurrentBundle() {
        if(agBundleManager == null) {
            return null;
        }
        // Read fresh from the updater instead of from the cached field, which this local variable
        // shadows.
        BundleInfo bundleInfo = agBundleManager.getCurrentBundle();

        // A bundle counts only if it has a version and VersionUtil.compareVersion returns true for
        // it against the built-in RN version; otherwise null is returned, just as before init.
        if (bundleInfo != null && bundleInfo.getVersion() != null
                && VersionUtil.Companion.compareVersion(bundleInfo.getVersion(),
                VersionHelper.INSTANCE.getRnVersion())) {
            return bundleInfo;
        }
        return null;
    }

    /**
     * 获取当前加载的 Bundle
     */
    public BundleInfo getLoadedBundle(boolean isLocalHit) {
        if(agBundleManager == null) {
            return null;
        }
        // Passes isLocalHit straight through; unlike getCurrentBundle, no version check is
        // applied.
        return agBundleManager.getLoadedBundle(isLocalHit);
    }

    public  void init(Context context) {

        // Stored before the null check, so a repeat call replaces the context even though the
        // updater is built only once.
        mContext = context.getApplicationContext();
        // Only the first call builds and configures the updater; later calls keep its first
        // config.
        if(agBundleManager == null) {
            agBundleManager = new BundleUpdater();
            // Debug is on only when the game config's log mode is DEBUG.
            UpdateConfig.Builder builder = UpdateConfig.builder()
                    .setSdkName(VersionHelper.INSTANCE.getSDK_NAME())
                    .setDeviceId(GameConfigHelper.INSTANCE.getGameConfig().getDeviceId())
                    .setDebug(GameConfigHelper.INSTANCE.getGameConfig().getLogMode()
                            == AviaPaymentLogMode.DEBUG);
            UpdateConfig config = builder.build();
            agBundleManager.init(context, config);
            // Cached here so tracking events have a current version before any update runs.
            bundleInfo = agBundleManager.getCurrentBundle();
        }

    }

    public void loadBundle(String url) {
        // Overlapping calls are dropped, not queued, so the url of a dropped call is never used.
        if(isBundleLoading) {
            Log.d("BundleDownloader", "正在加载中");
            return;
        }

        // Returns before the flag is set, so a call made after init can still run.
        if(agBundleManager == null) {

            return;
        }
        // Set before the updater starts; after this point only the callbacks below clear it.
        isBundleLoading = true;
        try {
            JSONObject statusData = new JSONObject();
            // Example: with no cached bundle this sends "0"; with a cached bundle of version v it
            // sends v.
            statusData.put("current_bundle_version", bundleInfo==null?"0":bundleInfo.getVersion());
            TrackHelper.INSTANCE.track(mContext,"deposit_hot_update_check_start",
                    statusData);
        } catch (JSONException exception) {
            // A JSON failure only loses this event; the update check still starts.
            Log.e("BundleManager","埋点异常: "+exception.getMessage());
        }
        // Each callback builds its own payload from bundleInfo as it stands when that callback
        // runs.
        agBundleManager.loadBundle(url, new UpdateCallback() {
            @Override
            public void onConfigSuccess(@NonNull DownloadTask task, String expectedVersion) {
                try {
                    JSONObject statusData = new JSONObject();
                    statusData.put("current_bundle_version",
                            bundleInfo==null?"0":bundleInfo.getVersion());
                    // Sends the version the config expects alongside the version now in use.
                    statusData.put("update_bundle_version", expectedVersion);
                    TrackHelper.INSTANCE.track(mContext,"deposit_hot_update_check_success",
                            statusData);
                } catch (JSONException exception) {
                    Log.e("BundleManager","埋点异常: "+exception.getMessage());
                }
            }
            @Override
            public void onDownloadComplete(@NonNull DownloadTask task) {
                super.onDownloadComplete(task);
                try {
                    JSONObject statusData = new JSONObject();
                    statusData.put("current_bundle_version",
                            bundleInfo==null?"0":bundleInfo.getVersion());
                    TrackHelper.INSTANCE.track(mContext,"deposit_hot_update_download_success",
                            statusData);
                } catch (JSONException exception) {
                    Log.e("BundleManager","埋点异常: "+exception.getMessage());
                }
            }
            @Override
            public void onGrayStatus(@NonNull DownloadTask task, boolean isNewUser) {
                super.onGrayStatus(task, isNewUser);
                try {
                    JSONObject statusData = new JSONObject();
                    statusData.put("current_bundle_version",
                            bundleInfo==null?"0":bundleInfo.getVersion());
                    // isNewUser picks between the hit and no-hit events; both use the track
                    // overload that takes an extra "deposit" argument.
                    if(isNewUser) {
                        TrackHelper.INSTANCE.track(mContext,"deposit_hot_update_gray_hit",
                                "deposit",statusData);
                    }else {
                        TrackHelper.INSTANCE.track(mContext,"deposit_hot_update_gray_no_hit",
                                "deposit",statusData);
                    }

                } catch (JSONException exception) {
                    Log.e("BundleManager","埋点异常: "+exception.getMessage());
                }

            }

            @Override
            public void onCancel(@NonNull DownloadTask task) {
                // Cancel only clears the flag and sends no event.
                isBundleLoading = false;
            }

            @Override
            public void onDownloadStart(@NonNull DownloadTask task) {
                super.onDownloadStart(task);
                try {
                    JSONObject statusData = new JSONObject();
                    statusData.put("current_bundle_version",
                            bundleInfo==null?"0":bundleInfo.getVersion());
                    TrackHelper.INSTANCE.track(mContext,"deposit_hot_update_download_start",
                            statusData);
                } catch (JSONException exception) {
                    Log.e("BundleManager","埋点异常: "+exception.getMessage());
                }
            }

            @Override
            public void onError(@Nullable DownloadTask task, @Nullable Throwable exception) {
                // Cleared before any tracking, so the flag is reset whatever the tracking code
                // does.
                isBundleLoading = false;
                try {
                    JSONObject statusData = new JSONObject();
                    statusData.put("current_bundle_version",
                            bundleInfo==null?"0":bundleInfo.getVersion());
                    // A null throwable gives an empty error_msg.
                    statusData.put("error_msg", exception==null?"":exception.getMessage());
                    // The event name follows the step that failed: DOWNLOAD sends download_fail,
                    // VERSION_CHECK sends verify_fail, and CONFIG_FETCH, any other step or a null
                    // task sends check_fail.
                    if(task!=null) {
                        if(task.getStep()== DownloadStep.CONFIG_FETCH) {
                            TrackHelper.INSTANCE.track(mContext,
                                    "deposit_hot_update_check_fail", statusData);
                        }else if(task.getStep()== DownloadStep.DOWNLOAD) {
                            TrackHelper.INSTANCE.track(mContext,
                                    "deposit_hot_update_download_fail", statusData);
                        }else if(task.getStep()== DownloadStep.VERSION_CHECK) {
                            TrackHelper.INSTANCE.track(mContext,
                                    "deposit_bundle_verify_fail", statusData);
                        }else {
                            TrackHelper.INSTANCE.track(mContext,
                                    "deposit_hot_update_check_fail", statusData);
                        }
                    }else {
                        TrackHelper.INSTANCE.track(mContext,
                                "deposit_hot_update_check_fail", statusData);
                    }

                } catch (JSONException exception1) {
                    Log.e("BundleManager","埋点异常: "+exception1.getMessage());
                }
            }

            @Override
            public void onSuccess(@NonNull DownloadTask task, @NonNull String expectedVersion) {
                isBundleLoading = false;
                // Refreshed before tracking so the success event carries the new version, not the
                // one in use before the update.
                bundleInfo = agBundleManager.getCurrentBundle();
                try {
                    JSONObject statusData = new JSONObject();
                    statusData.put("current_bundle_version",
                            bundleInfo==null?"0":bundleInfo.getVersion());
                    TrackHelper.INSTANCE.track(mContext,"deposit_bundle_verify_success",
                            statusData);
                } catch (JSONException exception) {
                    Log.e("BundleManager","埋点异常: "+exception.getMessage());
                }

                // Reloads the cached payment views once the new bundle is in place.
                PaymentRnCacheViewManager.getInstance().reload();
            }

            @Override
            public void onEnd(@NonNull DownloadTask task) {
                // Clears the flag and sends no event.
                isBundleLoading = false;
            }
        });
    }


}
