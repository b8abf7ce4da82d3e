/*
 * Supplies React Native with a JS bundle path that prefers a downloaded bundle over the one
 * packaged in assets, along with fixed settings for the asset name, entry module, developer mode
 * and native packages. getJSBundleFile takes the current bundle from HotUpdateManager, compares
 * its version with a hardcoded built-in version, and returns the downloaded file's path only when
 * that file is not older, exists and is non-empty.
 */
package app.update;

import android.app.Application;
import android.util.Log;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import bundle.BundleInfo;
import hotupdate.HotUpdateManager;
import packages.ExtraPackages;
import modules.ExtraReactPackage;
import util.VersionComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态更换bundle 文件
 */
public class HotUpdateReactHost extends ReactNativeHost {
    private static final String TAG = "a";

    public HotUpdateReactHost(Application application ) {
        super(application);
    }

    @Override
    protected String getJSBundleFile() {
        BundleInfo bundleInfo = HotUpdateManager.getInstance().getCurrentBundle();
        try {
            // A null bundle, version or path means the built-in bundle is used without any
            // comparison.
            if (bundleInfo != null && bundleInfo.getVersion() != null && bundleInfo.getPath() != null) {
                Log.i(TAG, "比较版本，内置：1.1.1.149 和 已下载：" + bundleInfo.getVersion());
                // assets 版本高
                if (VersionComparator.compare("1.1.1.149", bundleInfo.getVersion()) > 0) {
                    Log.e(TAG, "热更文件版本低,用内置 " + bundleInfo.getVersion());
                    return super.getJSBundleFile();
                }

                // Reached only when the download is not older than the built-in version; equal
                // versions compare to 0 and still select the downloaded file.
                File file = new File(bundleInfo.getPath());
                // A missing or zero-length file is skipped, and control falls through to the
                // default at the end.
                if (file.exists() && file.length() > 0) {
                    Log.e(TAG, "热更文件版本高,用热更文件");
                    return file.getAbsolutePath();
                }
            } else {
                Log.e(TAG, "没有 bundle 文件，用内置");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "获取bundle文件失败", e);
        }
        Log.w(TAG, "用默认bundle");
        // Shared fallback for an unusable downloaded file and for any exception thrown above.
        return super.getJSBundleFile();
    }

    /**
     * bundle assets 文件位置
     */
    @Override
    protected String getBundleAssetName() {
        return "withdraw.android.bundle";
    }

    /**
     * 模块名称
     */
    @Override
    protected String getJSMainModuleName() {
        return "index";
    }

    /**
     * 判断是不是开发模式
     */
    @Override
    public boolean getUseDeveloperSupport() {
        return false;
    }

    /**
     * 获取包
     */
    @Override
    protected List<ReactPackage> getPackages() {
        // The core React Native package goes first, then the host module package, then the extra
        // packages.
        List<ReactPackage> packages = new ArrayList<>();

        // react-native 默认包
        packages.add(new MainReactPackage(null));
        // 宿主 内置module
        packages.add(new ExtraReactPackage());

        // 扩展module
        packages.addAll(ExtraPackages.createPackages());

        return packages;
    }
}
