/*
 * Stand-in for the AWS Mobile SDK's TransferUtility (S3 is an outside server, not reached here).
 * An upload does the transfer's local share for real on a worker thread: it reads the file in
 * parts, reporting progress, into the stand-in bucket store under the app's files
 * (s3/<region>/<bucket>/<key>), then reports COMPLETED, or the error and FAILED.
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final AtomicInteger ids = new AtomicInteger();
    private final Context context;
    private final AmazonS3Client s3Client;

    private TransferUtility(Context context, AmazonS3Client s3Client) {
        this.context = context;
        this.s3Client = s3Client;
    }

    public static Builder builder() {
        return new Builder();
    }

    public TransferObserver upload(String bucket, String key, File file) {
        TransferObserver observer = new TransferObserver(ids.incrementAndGet());
        File object = new File(context.getFilesDir(), "s3/" + s3Client.getRegion().getName() + "/" + bucket + "/" + key);
        new Thread(() -> {
            observer.state(TransferState.IN_PROGRESS);
            long total = file.length();
            long done = 0;
            object.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(object)) {
                byte[] part = new byte[64 * 1024];
                for (int n; (n = in.read(part)) > 0; ) {
                    out.write(part, 0, n);
                    observer.progress(done += n, total);
                }
            } catch (IOException e) {
                observer.error(e);
                return;
            }
            observer.state(TransferState.COMPLETED);
        }, "TransferUtility").start();
        return observer;
    }

    public static class Builder {
        private Context context;
        private AmazonS3Client s3Client;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder awsConfiguration(AWSConfiguration configuration) {
            return this;
        }

        public Builder s3Client(AmazonS3Client s3Client) {
            this.s3Client = s3Client;
            return this;
        }

        public TransferUtility build() {
            return new TransferUtility(context, s3Client);
        }
    }
}
