/*
 * Base for one update step: subclasses implement intercept and end the run through fail or skip.
 * Both log with the request's step name and post the listener calls to the main looper, so
 * listeners run on the main thread whatever thread the step uses.
 */
package interceptor;

import android.os.Handler;
import android.os.Looper;

import download.DownloadRequest;
import download.DownloadTask;
import exception.DownloadException;
import logger.Logger;

/**
 * 更新流程的一步。intercept 返回 true 继续下一步；false 表示流程已由 fail 或 skip 结束
 */
public abstract class Interceptor {
    private static final String TAG = "Interceptor";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract boolean intercept(Chain chain);

    /**
     * 以失败结束流程：任务已取消时回调 onCancel，否则 onError（task 带着失败的步骤），最后 onEnd
     */
    protected void fail(DownloadTask task, DownloadRequest request, DownloadException e) {
        Logger.warn(TAG, request.stepName() + " 失败: " + e.getMessage());
        mainHandler.post(() -> {
            // isCancelled is read when the posted block runs, not when fail is called, so a cancel
            // made in between still yields onCancel.
            if (task.isCancelled()) {
                task.listener().onCancel(task);
            } else {
                task.listener().onError(task, e);
            }
            task.listener().onEnd(task);
        });
    }

    /**
     * 无需更新时结束流程（本地已是该版本，或未命中灰度），只回调 onEnd
     */
    protected void skip(DownloadTask task, DownloadRequest request, DownloadException e) {
        Logger.info(TAG, request.stepName() + " 跳过: " + e.getMessage());
        mainHandler.post(() -> task.listener().onEnd(task));
    }
}
