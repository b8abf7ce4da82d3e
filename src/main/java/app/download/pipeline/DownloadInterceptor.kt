/*
 * Downloads the file at the request's downloadData into zipPath. It moves the task from
 * DOWNLOADING to DOWNLOAD_COMPLETED and posts start, progress and completion callbacks to the main
 * thread. Progress callbacks from the downloader are throttled to one per 200 ms, except for the
 * final one at progress 1. Cancellation is polled through cancelCheck. When download returns
 * false, the task's cancelled flag decides whether the failure is reported as a cancel or as a
 * download error. Exceptions are logged and reported through fail, and the method returns false.
 */
package app.download.pipeline

import interceptor.Chain
import interceptor.Interceptor
import android.os.Handler
import android.os.Looper
import download.Downloader
import exception.DownloadException
import logger.Logger
import tasks.DownloadState
import download.DownloadStep
import java.io.File

/**
 * 下载拦截器  下载文件
 */
class DownloadInterceptor : Interceptor() {
    private val tag = "Download"
    private val downloader = Downloader()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * This is an instance field, so the throttle window carries over between intercept calls on
     * the same interceptor. Starting at 0 lets the first callback pass.
     */
    private var lastUpdateTime = 0L // 记录最后一次更新进度的时间
    private val throttleIntervalMs = 200L // 设置更新间隔，例如200ms

    override fun intercept(chain: Chain): Boolean {
        val request = chain.request()
        val task = chain.task()
        Logger.info(tag, "开始下载文件")
        request.setStepName("下载文件")
        task.setStep(DownloadStep.DOWNLOAD)
        try {
            val data = request.downloadData()
            // Returns before DOWNLOADING is set, so no start callback is posted.
            if (data == null) {
                fail(task, request, DownloadException("downloadData is null"))
                return false
            }
            task.setState(DownloadState.DOWNLOADING)
            mainHandler.post{
                task.listener().onDownloadStart(task)
            }
            val success = downloader.download(
                url = data,
                file = File(request.zipPath()),
                callback = { progress, downloaded, total ->
                    // 仅当时间间隔大于阈值或进度为1（完成）时才更新
                    if (System.currentTimeMillis() - lastUpdateTime > throttleIntervalMs || progress == 1f) {
                        // Example: after a forward at t, a callback at t+150 ms is dropped and one
                        // at t+250 ms passes. progress == 1f always passes, so the final progress is
                        // never dropped.
                        lastUpdateTime = System.currentTimeMillis()
                        mainHandler.post {
                            task.listener().onDownloadProgress(task, progress, downloaded, total)
                        }
                    }
                },
                cancelCheck = { task.isCancelled() }
            )
            if (!success) {
                // Checked after download returns, so a cancel that lands during a genuine failure
                // is reported as a cancel.
                val exception = if (task.isCancelled()) {
                    DownloadException("取消下载")
                } else {
                    DownloadException("文件下载失败")
                }
                fail(task, request, exception)
                Logger.warn(tag, "文件下载失败 cancel: ${task.isCancelled()}")
                return false
            }
            task.setState(DownloadState.DOWNLOAD_COMPLETED)
            mainHandler.post{
                task.listener().onDownloadComplete(task)
            }
            Logger.info(tag, "文件下载成功")
            return true
        } catch (e: Exception) {
            Logger.error(tag, "文件下载失败: ${e.message}", e)
            fail(task, request, DownloadException("文件下载失败: ${e.message}", e))
            return false
        }
    }
}
