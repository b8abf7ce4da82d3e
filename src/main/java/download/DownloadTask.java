/*
 * Per-run state shared by the steps and the caller: the current step, the current state, a cancel
 * flag, and the listener that Interceptor reports to.
 */
package download;

import tasks.DownloadState;

/**
 * 一次检查更新任务：当前步骤、状态、取消标记和回调
 */
public class DownloadTask {
    private final UpdateCallback listener;
    private volatile DownloadStep step;
    private volatile DownloadState state;
    private volatile boolean cancelled = false;

    public DownloadTask(UpdateCallback listener) {
        this.listener = listener;
    }

    public DownloadStep getStep() {
        return step;
    }

    public void setStep(DownloadStep step) {
        this.step = step;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    /**
     * 取消任务：下载在读下一块前停止，任务以 onCancel 结束
     */
    public void cancel() {
        // This only sets the flag. Work stops wherever a step next polls isCancelled, and fail
        // then reports onCancel instead of onError.
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public UpdateCallback listener() {
        return listener;
    }
}
