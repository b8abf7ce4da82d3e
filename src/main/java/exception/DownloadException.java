/*
 * Checked error passed to Interceptor's fail or skip, which log its message with the step name.
 */
package exception;

/**
 * 更新流程中某一步的失败
 */
public class DownloadException extends Exception {
    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
