/*
 * Shows the withdraw React Native page in a full-screen activity, using a root view and a
 * HotUpdateReactHost taken from the RnPreloader singleton. onCreate refuses to start without
 * WithdrawConfig app info, then takes a root view keyed by a per-instance UUID and registers the
 * activity as the WithdrawConfig listener. onDestroy clears the launching flag and the listener
 * and detaches the root view by the same key, and releases nothing else. Lifecycle events, back
 * presses and activity results go to the host's instance manager whenever a host is held, and
 * permission results are deferred until onResume.
 */
package com.ralrano.rn.withdraw.react;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.soloader.SoLoader;

import java.util.UUID;

import hotupdate.RnPreloader;

import app.update.HotUpdateReactHost;

import tracking.WithdrawConfig;

public class WithdrawRnActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler,
        PermissionAwareActivity, WithdrawConfig.WithdrawSdkListener {

    /**
     * Taken from RnPreloader in onCreate; the forwarding methods check it for null.
     */
    HotUpdateReactHost reactHost;
    /**
     * React Native calls this for back presses JS does not handle; it reaches the platform default
     * that onBackPressed below never calls directly.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    private ReactRootView reactRootView;
    @Nullable
    private PermissionListener permissionListener;
    @Nullable
    private Callback pendingPermissionCallback;
    /**
     * Random key used to take the root view in onCreate and to detach the same view in onDestroy.
     */
    private final String instanceId = String.valueOf(UUID.randomUUID());
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(null!=reactHost){
            reactHost.getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Set in onCreate; the onAttachedToWindow and onResume logs measure elapsed time from it.
     */
    private long startTimeMillis;  // 类级别的变量，用于存储开始时间
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        long onAttachedToWindowTime = System.currentTimeMillis();
        Log.i("WithdrawRnActivity", "onAttachedToWindow耗时：" + (onAttachedToWindowTime - startTimeMillis));
    }

    /**
     * Back presses go only to React; with no host nothing happens.
     */
    @Override
    public void onBackPressed() {
        if(null!=reactHost){
            reactHost.getReactInstanceManager().onBackPressed();
        }
    }
    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        // The result is stored as a callback that onResume runs; a newer result before then
        // replaces it, and the listener is cleared only when it returns true.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Wait for onResume to be called before handling request permissions result.
        pendingPermissionCallback =
                new Callback() {
                    @Override
                    public void invoke(Object... args) {
                        if (permissionListener != null
                                && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                            permissionListener = null;
                        }
                    }
                };
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Native libraries are initialised before super.onCreate so they are loaded before any
        // React view exists.
        SoLoader.init(this, false);
        super.onCreate(savedInstanceState);
        // Returning right after finish() skips the view setup and listener registration, so
        // onDestroy then clears and detaches state that was never set.
        if(WithdrawConfig.getInstance().getAppInfo()==null){
            this.finish();
            return;
        }
        // 记录Activity创建开始的时间
        startTimeMillis = System.currentTimeMillis();
        // The preloader supplies the root view under instanceId instead of it being built here.
        reactRootView = RnPreloader.getInstance().getRnRootView(this,instanceId);
        reactRootView.setVisibility(View.VISIBLE);
        setContentView(reactRootView);

        // 获取ReactHost
        reactHost = RnPreloader.getInstance().getHost();

        // 记录Activity创建结束的时间
        long onCreateEndTime = System.currentTimeMillis();
        // Covers the root-view fetch, setContentView and host lookup.
        long creationTime = onCreateEndTime - startTimeMillis;
        // 打印Activity创建耗时
        Log.i("WithdrawRnActivity", "onCreate耗时：" + creationTime);

        // 设置全屏布局，隐藏导航栏
        Window window = getWindow();
        // Lets content draw behind the system bars and keeps navigation hidden in sticky immersive
        // mode.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Clearing the translucent status flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
        // the transparent bar colours below take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // Registered last, once the view and host are in place.
        WithdrawConfig.getInstance().setListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the launching flag on WithdrawConfig whether or not onCreate got past the
        // app-info check.
        WithdrawConfig.getInstance().launching = false;
        WithdrawConfig.getInstance().setListener(null);
        // Uses the same instanceId that onCreate used to take the view.
        RnPreloader.getInstance().detachRootView(instanceId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(null!=reactHost){
            reactHost.getReactInstanceManager().onHostPause(this);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The immersive flags are applied again because user interaction clears the
        // hide-navigation flag while the activity is away.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // 恢复主机状态，作为Activity启动过程的一部分
        if(null!=reactHost){
            // Passing this as the back handler routes unhandled presses back through
            // invokeDefaultOnBackPressed.
            reactHost.getReactInstanceManager().onHostResume(this, this);
        }
        long onResumeTime = System.currentTimeMillis();
        Log.i("WithdrawRnActivity", "onResume耗时：" + (onResumeTime - startTimeMillis));

        // Replays the stored permission result once the host has resumed, then clears it so it
        // runs only once.
        if (pendingPermissionCallback != null) {
            pendingPermissionCallback.invoke();
            pendingPermissionCallback = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void requestPermissions(
            String[] permissions,
            int requestCode,
            PermissionListener listener) {
        // Kept for the deferred callback; below API 23 no request is made and the listener is
        // never called.
        permissionListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Calls the two-argument Activity overload, not this method again.
            requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Starts a new activity on every call, with no time-window check.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, WithdrawRnActivity.class);
        activity.startActivity(intent);
    }



}
