/*
 * Verifies a downloaded bundle in the request's target directory. It parses config.json there as a
 * BundleManifest, requires the bundle file named by the manifest to exist, and compares that
 * file's MD5 with the manifest's md5, ignoring case. Each check that fails reports through fail,
 * deletes the whole target directory and returns false. Only after every check passes is the zip
 * at zipPath deleted and true returned. Listener callbacks go through a main-looper Handler, so
 * they run later on the main thread, not inside intercept.
 */
package app.download.pipeline

import interceptor.Chain
import interceptor.Interceptor
import android.os.Handler
import android.os.Looper
import exception.DownloadException
import logger.Logger
import fileutil.FileUtils
import model.BundleManifest
import tasks.DownloadState
import download.DownloadStep
import java.io.File

/**
 * 校验拦截器
 */
class ChecksumInterceptor : Interceptor() {
    private val tag = "Chain"
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun intercept(chain: Chain): Boolean {
        Logger.info(tag, "开始MD5校验")
        val request = chain.request()
        val task = chain.task()
        request.setStepName("MD5校验")
        task.setStep(DownloadStep.MD5_CHECK)
        val targetPath = request.targetPath()
        // Checked before the try block, so nothing is deleted when the path is missing.
        if (targetPath == null) {
            fail(task, request,DownloadException("targetPath is null"))
            Logger.warn(tag, "targetPath路径为空")
            return false
        }
        try {
            task.setState(DownloadState.VERIFYING)
            mainHandler.post{ task.listener().onVerifying(task) }
            val targetDir = File(targetPath)
            val configFile = File(targetDir, "config.json")
            // 检查配置文件
            if (!configFile.exists()) {
                fail(task, request, DownloadException("配置文件缺失"))
                Logger.warn(tag, "配置文件缺失")
                // Removes everything under targetPath, not just the bundle file.
                cleanUp(targetDir)
                return false
            }
            // 解析配置
            val manifest = BundleManifest.parse(configFile.readText())
            // The manifest decides which file in targetDir is checked. A parse error lands in the
            // catch below.
            val bundleFile = File(targetDir, manifest.fileName())
            // 检查bundle文件是否存在
            if (!bundleFile.exists()) {
                fail(task, request, DownloadException("Bundle文件不存在"))
                Logger.warn(tag, "Bundle文件不存在")
                cleanUp(targetDir)
                return false
            }
            // MD5校验
            if (!FileUtils.md5(bundleFile).equals(manifest.md5(), ignoreCase = true)) {
                fail(task, request, DownloadException("MD5校验失败"))
                Logger.warn(tag, "MD5校验失败")
                cleanUp(targetDir)
                return false
            }
            // The zip is deleted only after the MD5 match, so any earlier failure leaves it in
            // place.
            val zipPath = request.zipPath()
            if (zipPath != null) {
                val zipFile = File(zipPath)
                if (zipFile.exists()) {
                    zipFile.delete()
                    Logger.info(tag, "已删除ZIP文件: ${zipFile.absolutePath}")
                }
            }
            Logger.info(tag, "MD5校验成功")
            mainHandler.post{
                task.listener().onVerifySuccess(task)
            }
            return true
        } catch (e: Exception) {
            // Exceptions from reading, parsing or hashing are reported through fail but, unlike
            // the checks above, do not delete the target directory.
            Logger.error(tag, "MD5校验失败: ${e.message}", e)
            fail(task, request, DownloadException("MD5校验失败: ${e.message}", e))
            return false
        }
    }

    /**
     * 清除安装目录
     * @param dir File
     */
    private fun cleanUp(dir: File) {
        FileUtils.deleteRecursively(dir)
    }
}
