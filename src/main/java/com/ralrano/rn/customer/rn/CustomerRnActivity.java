/*
 * Hosts a React Native root view supplied by ReactManager and forwards activity lifecycle events
 * (results, back, new intents, pause, resume) to the host's instance manager once onCreate has
 * stored that host. A permission request from JS stores its listener, and the result is not
 * delivered at once: it is wrapped in a callback that runs on the next onResume, after the host
 * has been resumed. On API 26 only, when OrientationFixer reports a fix is needed, orientation is
 * fixed before super.onCreate and later setRequestedOrientation calls are dropped. onDestroy
 * removes the root view and then releases the manager.
 */
package com.ralrano.rn.customer.rn;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import rnmanager.ReactManager;
import rnmanager.RnHost;

import rnutil.OrientationFixer;
import rnutil.RnLogger;

public class CustomerRnActivity extends AppCompatActivity implements PermissionAwareActivity {

    /**
     * Assigned only at the end of onCreate, so each lifecycle forward checks it for null.
     */
    private RnHost reactNativeHost;
    /**
     * Cleared only when it returns true from onRequestPermissionsResult.
     */
    @Nullable
    private PermissionListener permissionListener;
    /**
     * Built by onRequestPermissionsResult, run once in onResume and then cleared.
     */
    @Nullable
    private Callback callback;

    private static final String logTag = "CustomerRnActivity";

    private void configureWindow() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 内容延伸到状态栏下方，状态栏透明、导航栏白色
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists from API 26, so older versions keep the
        // default icon colour on the white navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        window.getDecorView().setSystemUiVisibility(visibility);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.WHITE);
    }

    /**
     * Uses an explicit intent with no extras or flags.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, CustomerRnActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (reactNativeHost != null) {
            reactNativeHost.getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so while the host is null a back press does
        // nothing.
        if (reactNativeHost != null) {
            reactNativeHost.getReactInstanceManager().onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fix must run before super.onCreate and applies only when SDK_INT is exactly 26.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (OrientationFixer.needsOrientationFix(this)) {
                boolean fixed = OrientationFixer.fixOrientation(this);
                RnLogger.log(logTag, "onCreate fixOrientation when Oreo, result = " + fixed);
            }
        }
        super.onCreate(savedInstanceState);
        configureWindow();
        // init runs before getRootView, and the host is read only after the view is set as
        // content.
        ReactManager.getInstance().init();
        ReactRootView reactRootView = ReactManager.getInstance().getRootView(this);
        reactRootView.setVisibility(View.VISIBLE);
        // Fabric is turned off, so this view uses the legacy renderer.
        reactRootView.setIsFabric(false);
        setContentView(reactRootView);
        reactNativeHost = ReactManager.getInstance().getReactNativeHost();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReactManager.getInstance().removeRootView();
        ReactManager.getInstance().release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (reactNativeHost != null) {
            reactNativeHost.getReactInstanceManager().onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (reactNativeHost != null) {
            reactNativeHost.getReactInstanceManager().onHostPause(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If a second result arrives before onResume, it replaces the first callback, and only the
        // latest result reaches the listener.
        callback = new Callback() {
            @Override
            public void invoke(Object... args) {
                // A listener that returns false stays registered and keeps receiving later
                // results.
                if (CustomerRnActivity.this.permissionListener != null && CustomerRnActivity.this.permissionListener.onRequestPermissionsResult(requestCode,
                        permissions,
                        grantResults)) {
                    CustomerRnActivity.this.permissionListener = null;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reactNativeHost != null) {
            reactNativeHost.getReactInstanceManager().onHostResume(this);
        }

        // This runs after onHostResume, so JS sees the resumed state before the permission result.
        if (callback != null) {
            callback.invoke();
            callback = null;
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
        // Below API 23 no request is made, and the stored listener is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // This uses the same condition as onCreate, so the orientation fixed there is not undone
        // by later requests.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (OrientationFixer.needsOrientationFix(this)) {
                RnLogger.log(logTag, "avoid calling setRequestedOrientation when Oreo.");
                return;
            }

        }
        super.setRequestedOrientation(requestedOrientation);
    }
}
