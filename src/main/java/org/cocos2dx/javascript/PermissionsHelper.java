package org.cocos2dx.javascript;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Runtime permissions, checked against the running activity (or the app before one exists) and
 * requested through the running AppActivity.
 */
public class PermissionsHelper {
    public static final int REQUEST_CODE = 0x100;

    public static boolean hasPermission(String permission) {
        Context context = Cocos2dxActivity.getContext() != null ? Cocos2dxActivity.getContext() : AFApplication.mAFApplication;
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions not granted yet; with force, for all of them again.
     */
    public static void requestPermissions(String[] permissions, boolean force) {
        AppActivity activity = AppActivity.getAppActivity();
        if (activity == null) {
            return;
        }
        List<String> wanted = new ArrayList<>();
        for (String permission : permissions) {
            if (force || !hasPermission(permission)) {
                wanted.add(permission);
            }
        }
        if (!wanted.isEmpty()) {
            ActivityCompat.requestPermissions(activity, wanted.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
