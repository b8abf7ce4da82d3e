/*
 * No-op base listener; callers override only the events they need. Interceptor's fail and skip
 * post onError or onCancel, then onEnd, to the main looper.
 */
package download;

/**
 * 更新流程的回调，都在主线程调用；每次流程最后都调用 onEnd
 */
public class UpdateCallback {
    public void onConfigSuccess(DownloadTask task, String newVersion) {
    }

    public void onGrayStatus(DownloadTask task, boolean hit) {
    }

    public void onDownloadStart(DownloadTask task) {
    }

    public void onDownloadProgress(DownloadTask task, float progress, long downloaded, long total) {
    }

    public void onDownloadComplete(DownloadTask task) {
    }

    public void onVerifying(DownloadTask task) {
    }

    public void onVerifySuccess(DownloadTask task) {
    }

    public void onSuccess(DownloadTask task, String newVersion) {
    }

    public void onError(DownloadTask task, Throwable e) {
    }

    public void onCancel(DownloadTask task) {
    }

    public void onEnd(DownloadTask task) {
    }
}
