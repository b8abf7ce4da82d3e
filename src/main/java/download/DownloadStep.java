/*
 * Steps of an update run in the order they execute; DownloadTask records the current one.
 */
package download;

/**
 * 更新流程的步骤，按执行顺序
 */
public enum DownloadStep {
    CONFIG_FETCH,
    VERSION_CHECK,
    DOWNLOAD,
    UNZIP,
    MD5_CHECK
}
