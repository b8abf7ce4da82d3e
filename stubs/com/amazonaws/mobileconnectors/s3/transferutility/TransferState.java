/* Stand-in for the AWS Mobile SDK's transfer states (S3 is an outside server). */
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
