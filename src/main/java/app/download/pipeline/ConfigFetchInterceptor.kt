/*
 * First download step: fetches and parses the bundle configuration from the request URL, stores it
 * on the request and reports the version and gray status to the task listener on the main thread.
 * A fetch or parse error fails the task; a configuration outside the gray rollout skips it. True
 * comes back only when the configuration parsed and gray is on.
 */
package app.download.pipeline

import interceptor.Chain
import interceptor.Interceptor
import android.os.Handler
import android.os.Looper
import download.BundleConfig
import download.DownloadStep
import exception.DownloadException
import logger.Logger
import java.net.URL

/**
 * 配置拦截器  获取更新配置，判断灰度
 */
class ConfigFetchInterceptor : Interceptor() {
    private val tag = "ConfigFetch"
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun intercept(chain: Chain): Boolean {
        val request = chain.request()
        val task = chain.task()
        Logger.info(tag, "开始获取配置: ${request.url()}")
        request.setStepName("获取配置")
        task.setStep(DownloadStep.CONFIG_FETCH)
        val config = try {
            // The whole response is read on the calling thread, so this step blocks until the
            // download ends or throws.
            BundleConfig.parse(URL(request.url()).readText())
        } catch (e: Exception) {
            Logger.error(tag, "获取配置失败: ${e.message}", e)
            fail(task, request, DownloadException("获取配置失败: ${e.message}", e))
            return false
        }
        request.setBundleConfig(config)
        // Listener calls are posted to the main looper, so they run apart from this thread and
        // also fire when gray is off.
        mainHandler.post {
            task.listener().onConfigSuccess(task, config.version())
            task.listener().onGrayStatus(task, config.gray())
        }
        // 未命中灰度：不更新
        if (!config.gray()) {
            skip(task, request, DownloadException("未命中灰度"))
            return false
        }
        // Reached only with a parsed configuration that is in the gray rollout.
        return true
    }
}
