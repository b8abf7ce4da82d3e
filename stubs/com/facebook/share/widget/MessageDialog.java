/*
 * Stand-in for the Facebook SDK's Messenger dialog (a share service, not rebuilt). It can show when
 * the Messenger app is installed on the device, and hands the content to that app.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.ShareContent;

public class MessageDialog {
    private static final String MESSENGER = "com.facebook.orca";

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        try {
            context().getPackageManager().getPackageInfo(MESSENGER, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void show(Activity activity, ShareContent content) {
        activity.startActivityForResult(content.toIntent().setPackage(MESSENGER),
                CallbackManagerImpl.RequestCodeOffset.Message.toRequestCode());
    }

    /** The app, as the SDK finds it without being handed one. */
    private static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
