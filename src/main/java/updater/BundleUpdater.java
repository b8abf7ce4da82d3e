/*
 * Checks for, downloads, unzips and verifies a React Native bundle on a background thread. It then
 * records the installed version under the SDK name in the "bundle_updater" preferences file. init
 * must run first: it stores the application context and config and fixes the pipeline order of
 * config fetch, version check, download, unzip and checksum. loadBundle starts a thread that runs
 * that pipeline and ends at the first step returning false. Otherwise it records the version and
 * posts the callback's success and end to the main thread. getCurrentBundle derives the bundle
 * path from the recorded version.
 */
package updater;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import app.download.pipeline.ChecksumInterceptor;
import app.download.pipeline.ConfigFetchInterceptor;
import app.download.pipeline.DownloadInterceptor;
import app.download.pipeline.UnzipInterceptor;
import app.download.pipeline.VersionCheckInterceptor;
import bundle.BundleInfo;
import download.DownloadRequest;
import download.DownloadTask;
import download.UpdateCallback;
import fileutil.FileUtils;
import interceptor.Chain;
import interceptor.Interceptor;
import logger.Logger;
import updateconfig.UpdateConfig;
import url.UrlBuilder;

/**
 * 检查、下载、校验并安装 React Native bundle。
 * 流程在后台线程按顺序执行：获取配置（含灰度）、版本判断、下载、解压、MD5 校验、安装；
 * 回调都在主线程。安装的版本记在 SharedPreferences 里，按 sdk 名称区分。
 */
public class BundleUpdater {
    private static final String TAG = "BundleUpdater";
    private static final String PREFS = "bundle_updater";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private UpdateConfig config;
    private List<Interceptor> interceptors;
    /**
     * Volatile because the worker thread writes it while other threads read it through
     * getLoadedBundle.
     */
    private volatile BundleInfo loadedBundle;

    public void init(Context context, UpdateConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
        Logger.setDebug(config.isDebug());
        interceptors = Arrays.asList(new ConfigFetchInterceptor(),
                new VersionCheckInterceptor(this.context), new DownloadInterceptor(),
                new UnzipInterceptor(), new ChecksumInterceptor());
    }

    /**
     * 已安装的 bundle，没有时为 null
     */
    public BundleInfo getCurrentBundle() {
        // The SDK name is the preference key, so each SDK has at most one recorded version.
        String version = prefs().getString(config.getSdkName(), null);
        if (version == null) {
            return null;
        }
        String path = FileUtils.INSTANCE.getBundleFile(context, config.getSdkName(), version)
                .getAbsolutePath();
        return new BundleInfo(version, path);
    }

    /**
     * isLocalHit 为 true 时取本地已安装的 bundle，否则取本进程 loadBundle 新安装的 bundle（没有时为 null）
     */
    public BundleInfo getLoadedBundle(boolean isLocalHit) {
        return isLocalHit ? getCurrentBundle() : loadedBundle;
    }

    /**
     * 删除该 sdk 的全部 bundle，之后没有已安装的 bundle
     */
    public void clearBundle(String sdkName) {
        // commit is synchronous, so the version is gone before the files are deleted.
        prefs().edit().remove(sdkName).commit();
        FileUtils.INSTANCE.deleteRecursively(FileUtils.INSTANCE.getBundleDirectory(context, sdkName));
    }

    /**
     * 在后台线程执行一次检查更新。url 是更新配置的地址，设备 id 和渠道作为参数附加，供服务端判断灰度。
     */
    public void loadBundle(String url, UpdateCallback callback) {
        // Joins with & when the url already has a query, so a url ending in ?env=1 gets
        // &deviceId=...&channel=... appended; a null id or channel is sent as an empty value.
        String configUrl = url + (url.contains("?") ? "&" : "?")
                + "deviceId=" + UrlBuilder.encode(config.getDeviceId())
                + "&channel=" + UrlBuilder.encode(config.getChannel());
        DownloadRequest request = new DownloadRequest(context, config.getSdkName(), configUrl);
        DownloadTask task = new DownloadTask(callback);
        new Thread(() -> run(new Chain(request, task)), TAG).start();
    }

    private void run(Chain chain) {
        // Runs in list order; the first interceptor returning false stops the run, and no version
        // is recorded.
        for (Interceptor interceptor : interceptors) {
            if (!interceptor.intercept(chain)) {
                return;
            }
        }
        // 安装：校验通过的目录已在安装位置，记下版本后它就是当前 bundle
        String version = chain.request().bundleConfig().version();
        // commit writes synchronously, so getCurrentBundle on the next line already reads the new
        // version.
        prefs().edit().putString(config.getSdkName(), version).commit();
        loadedBundle = getCurrentBundle();
        Logger.info(TAG, "安装完成: " + version);
        DownloadTask task = chain.task();
        mainHandler.post(() -> {
            task.listener().onSuccess(task, version);
            task.listener().onEnd(task);
        });
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
