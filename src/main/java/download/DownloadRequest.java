/*
 * Carries one update run's inputs plus what later steps fill in: a step name for log lines and the
 * fetched BundleConfig. Until setBundleConfig is called, targetPath, zipPath and downloadData all
 * return null. After that, they derive from bundleId and the config's version and url.
 */
package download;

import android.content.Context;

import java.io.File;

import fileutil.FileUtils;

/**
 * 一次更新流程的请求：配置地址、bundle id，取到配置后得出安装目录、压缩包路径和下载地址
 */
public class DownloadRequest {
    private final Context context;
    private final String bundleId;
    private final String url;
    /**
     * Volatile, so a value one thread sets is visible when another thread reads it.
     */
    private volatile String stepName;
    private volatile BundleConfig bundleConfig;

    public DownloadRequest(Context context, String bundleId, String url) {
        this.context = context;
        this.bundleId = bundleId;
        this.url = url;
    }

    public String url() {
        return url;
    }

    public String bundleId() {
        return bundleId;
    }

    public String stepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public BundleConfig bundleConfig() {
        return bundleConfig;
    }

    public void setBundleConfig(BundleConfig bundleConfig) {
        this.bundleConfig = bundleConfig;
    }

    /**
     * 安装目录 bundles/<id>/<id>_<version>，放 config.json 和 bundle
     */
    public String targetPath() {
        if (bundleConfig == null) {
            return null;
        }
        // getParent yields the directory that holds the bundle file FileUtils names for this id
        // and version.
        return FileUtils.INSTANCE.getBundleFile(context, bundleId, bundleConfig.version()).getParent();
    }

    public String zipPath() {
        if (bundleConfig == null) {
            return null;
        }
        File tempDir = FileUtils.INSTANCE.getTempDirectory(context, bundleId);
        // Example: bundleId "withdraw" and version "1.2.0" give <temp dir>/withdraw_1.2.0.zip as
        // an absolute path.
        return new File(tempDir, bundleId + "_" + bundleConfig.version() + ".zip").getAbsolutePath();
    }

    public String downloadData() {
        return bundleConfig == null ? null : bundleConfig.url();
    }
}
