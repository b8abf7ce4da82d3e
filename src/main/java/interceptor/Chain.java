/*
 * Bundles the request and the task so each Interceptor's intercept receives both in one argument.
 * Neither reference can be replaced after construction.
 */
package interceptor;

import download.DownloadRequest;
import download.DownloadTask;

/**
 * 拦截器链上传递的请求和任务
 */
public class Chain {
    private final DownloadRequest request;
    private final DownloadTask task;

    public Chain(DownloadRequest request, DownloadTask task) {
        this.request = request;
        this.task = task;
    }

    public DownloadRequest request() {
        return request;
    }

    public DownloadTask task() {
        return task;
    }
}
