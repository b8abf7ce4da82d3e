/*
 * Stand-in for the AWS Mobile SDK's TransferObserver (S3 is an outside server): hands a transfer's
 * states, progress and error to its listener on the main thread, as the SDK does.
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

public class TransferObserver {
    private final int id;
    private final Handler main = new Handler(Looper.getMainLooper());
    private TransferListener listener;

    TransferObserver(int id) {
        this.id = id;
    }

    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }

    void state(TransferState state) {
        main.post(() -> { if (listener != null) listener.onStateChanged(id, state); });
    }

    void progress(long current, long total) {
        main.post(() -> { if (listener != null) listener.onProgressChanged(id, current, total); });
    }

    void error(Exception e) {
        main.post(() -> { if (listener != null) listener.onError(id, e); });
        state(TransferState.FAILED);
    }
}
