/*
 * Configures the React Native host for the payment bundle and decides which JS bundle it loads. A
 * downloaded hot-update bundle from BundleManager is used when its file exists and is non-empty.
 * Otherwise the base implementation's result is returned, and the asset named by
 * getBundleAssetName is loaded. Each lookup reports a start event and then either a success event
 * (type "download" or "in") or, on an exception, a fail event through TrackHelper. Developer
 * support is always off, and the package list combines the core, bridge and third-party packages.
 */
package com.ralrano.rn.payment.cache;

import android.app.Application;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.ralrano.rn.payment.bridge.BridgePackage;
import com.ralrano.rn.payment.helper.TrackHelper;
import com.ralrano.rn.payment.hotfix.BundleManager;
import com.ralrano.rn.payment.utils.PaymentPackageUtil;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import bundle.BundleInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class NativeHost extends ReactNativeHost {
    private static final String TAG = "NativeHost";
    public static boolean useDeveloperSupport;

    public NativeHost(Application application) {
        super(application);
    }

    @Nullable
    @Override
    protected String getJSBundleFile() {

        // Any exception in the lookup or tracking still falls back to the built-in bundle.
        try {
            // 获取当前bundle
            BundleInfo currentBundle = BundleManager.getInstance().getCurrentBundle();
            // 埋点：deposit_bundle_load_start 支付RN页面开始加载
            JSONObject startData = new JSONObject();
            // With no current bundle, the version is reported as "0".
            startData.put("current_bundle_version", currentBundle == null ? "0" : currentBundle.getVersion());
            TrackHelper.INSTANCE.track(getApplication(), "deposit_bundle_load_start", startData);
            // Both version and path must be non-null before the file is checked.
            if (currentBundle != null && currentBundle.getVersion() != null && currentBundle.getPath() != null) {
                // 文件存在，直接使用已下载的bundle
                File bundleFile = new File(currentBundle.getPath());
                // A zero-length file counts as missing, so an empty download falls through to the
                // built-in bundle.
                if (bundleFile.exists() && bundleFile.length() > 0) {
                    Log.w(TAG, "热更文件存在，用热更文件");
                    // 埋点：deposit_bundle_load_success 支付加载成功
                    JSONObject successData = new JSONObject();
                    successData.put("current_bundle_version", currentBundle.getVersion());
                    successData.put("type", "download");
                    TrackHelper.INSTANCE.track(getApplication(), "deposit_bundle_load_success", successData);
                    return bundleFile.getAbsolutePath();
                }
            }

            Log.w(TAG, "用默认bundle");
            // 埋点：deposit_bundle_load_success 支付加载成功
            JSONObject successData = new JSONObject();
            // If a bundle exists but its version is null, JSONObject.put leaves the key out of the
            // event.
            successData.put("current_bundle_version", currentBundle != null ? currentBundle.getVersion() : "0");
            successData.put("type", "in");
            TrackHelper.INSTANCE.track(getApplication(), "deposit_bundle_load_success", successData);
            // 如果没有可用的bundle，使用默认的
            return super.getJSBundleFile();
        } catch (Exception e) {
            Log.e(TAG, "获取bundle路径异常: " + e.getMessage());
            // A tracking failure is only logged, so the fallback return below is still reached.
            try {
                JSONObject errorData = new JSONObject();
                // The version is reported as "unknown" because the exception may occur before the
                // bundle is read.
                errorData.put("current_bundle_version", "unknown");
                errorData.put("error_msg", "获取bundle路径异常: " + e.getMessage());
                TrackHelper.INSTANCE.track(getApplication(), "deposit_bundle_load_fail", errorData);
            } catch (JSONException e2) {
                Log.e(TAG, "埋点异常：" + e2.getMessage());
            }


            return super.getJSBundleFile();
        }
    }

    @Override
    public boolean getUseDeveloperSupport() {
        // This always returns false, so the packaged or downloaded bundle is used instead of a dev
        // server.
        return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        // Packages register in this order: core modules, the payment bridge, then any third-party
        // packages.
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new MainReactPackage(null));
        packages.add(new BridgePackage());
        packages.addAll(PaymentPackageUtil.getAllThirdPackages());
        return packages;
    }

    @Nullable
    @Override
    protected String getBundleAssetName() {
        // android bundle name
        return "payment.android.bundle";
    }

    /**
     * The module name is only used when a dev server serves the bundle.
     */
    @Override
    protected String getJSMainModuleName() {
        // metro js/index.js
        return "index";
    }

}
