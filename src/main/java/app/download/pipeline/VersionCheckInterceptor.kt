/*
 * Decides whether a bundle version is already present locally. If the bundle file for the
 * configured version is non-empty, its config file exists, the version comparison gives zero or
 * less, and the local file's MD5 matches the manifest, it calls skip and returns false. Any other
 * outcome, including an exception, returns true.
 */
package app.download.pipeline

import interceptor.Chain
import interceptor.Interceptor
import android.content.Context
import exception.DownloadException
import logger.Logger
import fileutil.FileUtils
import util.VersionComparator
import model.BundleManifest
import download.DownloadStep

/**
 * 版本判断拦截器
 * 若本地已存在且版本匹配，跳过后续流程
 */
class VersionCheckInterceptor(private val context: Context) : Interceptor() {

    private val tag = "ConfigFetch"

    override fun intercept(chain: Chain): Boolean {
        val request = chain.request()
        val task = chain.task()
        Logger.info(tag, "开始版本判断: ${request.bundleId()}")
        request.setStepName("版本判断")
        task.setStep(DownloadStep.VERSION_CHECK)
        val config = request.bundleConfig()
        if (config == null) {
            fail(task , request,DownloadException("bundleConfig is null"))
            return false
        }
        try {
            // 判断本地文件是否存在
            val targetFile = FileUtils.getBundleFile(context, request.bundleId(),config.version())
            // Only a size above zero goes on to the config check.
            if (FileUtils.getFileSize(targetFile) > 0) {
                val configFile = FileUtils.getConfigFile(context, request.bundleId(),config.version())
                if (configFile.exists()) {
                    // 解析版本号
                    val manifestInfo = BundleManifest.parse(configFile.readText())
                    if (VersionComparator.compare(config.version(), manifestInfo.version()) <= 0) {
                        if (manifestInfo.md5().equals(FileUtils.md5(targetFile),true)) {
                            skip(task , request,DownloadException("本地已存在"))
                            return false
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions are logged and not rethrown, so a broken local copy falls through to
            // return true, as when no local copy matches.
            Logger.error(tag, "版本判断异常失败: ${e.message}", e)
        }
        return true
    }
}
