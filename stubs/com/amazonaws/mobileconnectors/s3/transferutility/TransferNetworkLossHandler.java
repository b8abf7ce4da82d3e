/*
 * Stand-in for the AWS Mobile SDK's TransferNetworkLossHandler (S3 is an outside server): the one
 * handler of the app; the stand-in's transfers stay on this machine, so no network loss pauses them.
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

public class TransferNetworkLossHandler {
    private static TransferNetworkLossHandler instance;

    public static synchronized TransferNetworkLossHandler getInstance(Context context) {
        if (instance == null) instance = new TransferNetworkLossHandler();
        return instance;
    }
}
