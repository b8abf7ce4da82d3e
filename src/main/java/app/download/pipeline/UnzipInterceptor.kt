/*
 * Download step that unzips the fetched archive into the target path, clearing a partially written
 * directory and failing the task when unzipping reports failure.
 */
package app.download.pipeline

import interceptor.Chain
import interceptor.Interceptor
import download.DownloadStep
import exception.DownloadException
import fileutil.FileUtils
import fileutil.ZipUtils
import logger.Logger
import java.io.File

/**
 * 解压拦截器  把压缩包解压到安装目录
 */
class UnzipInterceptor : Interceptor() {
    private val tag = "Unzip"

    override fun intercept(chain: Chain): Boolean {
        val request = chain.request()
        val task = chain.task()
        Logger.info(tag, "开始解压")
        request.setStepName("解压")
        task.setStep(DownloadStep.UNZIP)
        val targetDir = File(request.targetPath())
        // The archive path and target path both come from the request set up by earlier steps.
        if (!ZipUtils.unzip(File(request.zipPath()), targetDir, null)) {
            // 解压失败时清除解压了一半的安装目录
            FileUtils.deleteRecursively(targetDir)
            fail(task, request, DownloadException("解压失败"))
            return false
        }
        // True only after a successful unzip.
        return true
    }
}
