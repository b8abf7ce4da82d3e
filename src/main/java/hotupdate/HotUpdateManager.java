/*
 * Drives the hot-update check for the React bundle. One shared instance creates and configures a
 * BundleUpdater once. Each checkUpdate call then asks it to load a bundle from a URL and reports
 * each stage of that process as a tracking event. The checking flag keeps a second check from
 * starting while one is running, and the success, error, cancel and end callbacks clear it. After
 * a successful load the React view is rebuilt at once, or the rebuild is put off through
 * WithdrawConfig while a launch is in progress.
 */
package hotupdate;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import updater.BundleUpdater;
import bundle.BundleInfo;
import updateconfig.UpdateConfig;
import download.DownloadStep;
import download.DownloadTask;
import download.UpdateCallback;
import tracking.EventTracker;
import tracking.WithdrawConfig;

public class HotUpdateManager {
    /**
     * Snapshot of the bundle, taken at init and refreshed after each successful load. Events
     * report its version, or "0" while it is null.
     */
    private BundleInfo currentBundle;
    private BundleUpdater updater;
    /**
     * Written by the callbacks as well as by checkUpdate; volatile makes a write from one thread
     * visible to the next check on any other.
     */
    private volatile boolean checking = false;
    private static final String logTag = "a";

    private HotUpdateManager() {
    }

    public static HotUpdateManager getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Holder class: INSTANCE is built the first time get() runs, and JVM class initialization
     * makes that happen once and lazily.
     */
    private static class InstanceHolder {
        private static final HotUpdateManager INSTANCE = new HotUpdateManager();

        static HotUpdateManager get() {
            return INSTANCE;
        }
    }

    /**
     * Returns null until initBundleManager has created the updater. After that it asks the updater
     * directly, so the result can differ from the cached currentBundle.
     */
    public BundleInfo getCurrentBundle() {
        if (updater == null) {
            return null;
        }

        return updater.getCurrentBundle();
    }

    /**
     * Runs at most once: a second call, or a call with a null context, returns without touching
     * the existing updater.
     */
    public void initBundleManager(Context context) {
        if (updater != null || context == null) {
            return;
        }
        updater = new BundleUpdater();
        // Channel and device id are read from WithdrawConfig at this moment, so they must already
        // be set, as WithdrawSdk.init does before calling here.
        UpdateConfig updateConfig = UpdateConfig.builder()
                .setSdkName("withdraw")
                .setChannel(WithdrawConfig.getInstance().getChannel())
                .setDeviceId(WithdrawConfig.getInstance().getDeviceId())
                .setDebug(true)
                .build();
        updater.init(context, updateConfig);
        currentBundle = updater.getCurrentBundle();
    }

    /**
     * Returns silently when a check is already running or initBundleManager has not run yet; in
     * the second case checking stays false.
     */
    public void checkUpdate(String domainUrl) {
        if (checking) {
            Log.d(logTag, "正在加载中");
            return;
        }

        if (updater == null) {
            return;
        }

        // Set only after both guards pass, so an early return never leaves the flag stuck on.
        checking = true;

        // Tracked before loadBundle, so this event comes before every callback event for the same
        // check.
        EventTracker.track("hot_update_check_start", EventTracker.builder()
                .put("current_bundle_version", currentBundle == null ? "0" : currentBundle.getVersion())
                .build());

        updater.loadBundle(domainUrl,
                new UpdateCallback() {
                    @Override
                    public void onConfigSuccess(@NonNull DownloadTask task, String newVersion) {
                        Log.d(logTag, "热更新检查成功，版本: " + newVersion);
                        EventTracker.track("hot_update_check_success", EventTracker.builder()
                                .put("current_bundle_version", currentBundle == null ? "0" : currentBundle.getVersion())
                                .put("update_bundle_version", newVersion)
                                .build());
                    }

                    // Reports whether this device falls inside the gray rollout; a hit and a miss
                    // go to separate events.
                    @Override
                    public void onGrayStatus(@NonNull DownloadTask task, boolean hit) {
                        super.onGrayStatus(task, hit);
                        if (hit) {
                            Log.d(logTag, "热更新命中灰度");
                            EventTracker.track("hot_update_gray_hit", EventTracker.builder()
                                    .put("current_bundle_version", currentBundle != null ? currentBundle.getVersion() : "0")
                                    .build());
                        } else {
                            Log.d(logTag, "热更新未命中灰度");
                            EventTracker.track("hot_update_gray_no_hit", EventTracker.builder()
                                    .put("current_bundle_version", currentBundle != null ? currentBundle.getVersion() : "0")
                                    .build());
                        }
                    }

                    @Override
                    public void onDownloadStart(@NonNull DownloadTask task) {
                        super.onDownloadStart(task);
                        Log.d(logTag, "热更新开始下载");
                        EventTracker.track("hot_update_download_start", EventTracker.builder()
                                .put("current_bundle_version", currentBundle == null ? "0" : currentBundle.getVersion())
                                .build());
                    }

                    @Override
                    public void onDownloadComplete(@NonNull DownloadTask task) {
                        super.onDownloadComplete(task);
                        Log.d(logTag, "热更新下载成功");
                        EventTracker.track("hot_update_download_success", EventTracker.builder()
                                .put("current_bundle_version", currentBundle == null ? "0" : currentBundle.getVersion())
                                .build());
                    }

                    // Once the new bundle is loaded, the React view is reloaded now unless a
                    // launch is in progress. In that case pendingReload makes the next
                    // RnPreloader.getRnRootView call do the reload.
                    @Override
                    public void onSuccess(@NonNull DownloadTask task, @NonNull String newVersion) {
                        Log.d(logTag, "Bundle加载成功: " + newVersion);
                        if (!WithdrawConfig.getInstance().launching) {
                            RnPreloader.getInstance().reload();
                        } else {
                            WithdrawConfig.getInstance().pendingReload = true;
                        }
                        // Cleared here as well as in onEnd, so a new check may start as soon as
                        // this callback finishes.
                        checking = false;

                        // 更新当前版本信息
                        currentBundle = updater.getCurrentBundle();
                        // The version reported here is the one the updater holds after the load,
                        // refreshed just above.
                        EventTracker.track("bundle_verify_success", EventTracker.builder()
                                .put("current_bundle_version", currentBundle == null ? "0" : currentBundle.getVersion())
                                .build());
                    }

                    // Picks the event by the step the task failed at: config fetch, download or
                    // version check. A null task or any other step falls through to the generic
                    // hot_update_fail, and a null exception gives an empty error_msg.
                    @Override
                    public void onError(@Nullable DownloadTask task, @Nullable Throwable e) {
                        checking = false;
                        if (task != null && task.getStep() == DownloadStep.CONFIG_FETCH) {
                            Log.e(logTag, "热更新检查失败: " + (e == null ? "" : e.getMessage()));
                            EventTracker.track("hot_update_check_fail", EventTracker.builder()
                            .put("current_bundle_version", currentBundle == null ? "0" : currentBundle.getVersion())
                            .put("error_msg", e != null ? e.getMessage() : "")
                            .build());
                        } else if (task != null && task.getStep() == DownloadStep.DOWNLOAD) {
                            Log.e(logTag, "热更新下载失败: " + (e == null ? "" : e.getMessage()));
                            EventTracker.track("hot_update_download_fail", EventTracker.builder()
                                    .put("current_bundle_version", currentBundle == null ? "0" : currentBundle.getVersion())
                                    .put("error_msg", e != null ? e.getMessage(): "")
                                    .build());
                        } else if (task != null && task.getStep() == DownloadStep.VERSION_CHECK) {
                            Log.e(logTag, "Bundle验证失败: " + (e == null ? "" : e.getMessage()));
                            EventTracker.track("bundle_verify_fail", EventTracker.builder()
                                    .put("current_bundle_version", currentBundle == null ? "0" : currentBundle.getVersion())
                                    .put("error_msg", e != null ? e.getMessage(): "")
                                    .build());
                        } else {
                            Log.e(logTag, "热更新失败: " + (e == null ? "" : e.getMessage()));
                            EventTracker.track("hot_update_fail", EventTracker.builder()
                                    .put("current_bundle_version", currentBundle == null ? "0" : currentBundle.getVersion())
                                    .put("error_msg", e != null ? e.getMessage(): "")
                                    .build());

                        }
                    }

                    // Cancel and end only clear the flag; no event is tracked for them.
                    @Override
                    public void onCancel(@NonNull DownloadTask task) {
                        checking = false;
                    }

                    @Override
                    public void onEnd(@NonNull DownloadTask task) {
                        checking = false;
                    }
                });
    }
}
