/*
 * A download task's states: downloading, download completed, and verifying.
 */
package tasks;

/**
 * 下载任务的状态
 */
public enum DownloadState {
    DOWNLOADING,
    DOWNLOAD_COMPLETED,
    VERIFYING
}
