/*
 * Stand-in for the Facebook SDK's Messenger dialog (a share service, not rebuilt). It hands the
 * content to the Messenger app, which this stand-in does not reach, so it can show nothing.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.ShareContent;

public class MessageDialog {
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return false;
    }

    public static void show(Activity activity, ShareContent content) {
        activity.startActivityForResult(content.toIntent().setPackage("com.facebook.orca"),
                CallbackManagerImpl.RequestCodeOffset.Message.toRequestCode());
    }
}
