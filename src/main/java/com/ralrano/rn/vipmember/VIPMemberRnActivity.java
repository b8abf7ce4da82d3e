/*
 * Shows a React Native screen in a full-screen activity, using a root view and host taken from the
 * ReactHostHolder singleton, and ties the host's instance manager to this activity's lifecycle.
 * onCreate prepares the holder, takes a root view keyed by a per-instance UUID and registers the
 * activity as the AuthParams member listener. onDestroy undoes those steps: it clears the flag and
 * listener, detaches the view by the same key, releases the holder and clears AuthParams. Pause,
 * resume, back presses and activity results go to the instance manager whenever a host is held.
 * Permission results are held in a callback and replayed in onResume, after the host has resumed.
 */
package com.ralrano.rn.vipmember;

import android.content.Context;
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

public class VIPMemberRnActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler,
        PermissionAwareActivity, AuthParams.MemberListener
{

    /**
     * Taken from ReactHostHolder in onCreate; each forwarding method checks it for null before
     * use.
     */
    VipReactHost reactHost;


    /**
     * React Native calls this when JS does not handle a back press, and it reaches the platform
     * default that the onBackPressed override below never calls itself.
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
     * Random key passed both to getRootView in onCreate and to detachRootView in onDestroy, so the
     * view detached is the one this activity took.
     */
    private final String instanceId = String.valueOf(UUID.randomUUID());
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("dev--","onActivityResult "+ requestCode+"  "+resultCode);
        if(null!=reactHost){
            reactHost.getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Set in onCreate; the times logged in onAttachedToWindow and onResume are measured from it,
     * so they are cumulative rather than per-step.
     */
    private long startTimeMillis;  // 类级别的变量，用于存储开始时间
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        long onAttachedToWindowTime = System.currentTimeMillis();
        Log.i("VIPMemberRnActivity", "onAttachedToWindow耗时：" + (onAttachedToWindowTime - startTimeMillis));
    }

    /**
     * Sends the press to React only; the activity falls back to the default only when React calls
     * invokeDefaultOnBackPressed, and nothing happens while reactHost is null.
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
        // The arguments are captured in a callback instead of being handled now; a second result
        // before onResume replaces the first. permissionListener is cleared only when it returns
        // true, so a listener returning false keeps receiving later results.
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
        // Native libraries are initialised before super.onCreate so they are ready before any
        // React view is built.
        SoLoader.init(this, false);
        super.onCreate(savedInstanceState);
        AuthParams.getInstance().active = true;

        ReactHostHolder.getInstance().prepare();
        // finish() only schedules the close, so without a token the rest of onCreate still runs.
        if(AuthParams.getInstance().getToken()==null){
            this.finish();
        }
        // 记录Activity创建开始的时间
        startTimeMillis = System.currentTimeMillis();
        // The root view comes from the holder under instanceId rather than being built here.
        reactRootView = ReactHostHolder.getInstance().getRootView(this,instanceId);
        reactRootView.setVisibility(View.VISIBLE);
        setContentView(reactRootView);
        // 获取ReactHost
        reactHost = ReactHostHolder.getInstance().getHost();

        // 记录Activity创建结束的时间
        long onCreateEndTime = System.currentTimeMillis();
        // Covers the root-view fetch, setContentView and host lookup, all measured from
        // startTimeMillis.
        long creationTime = onCreateEndTime - startTimeMillis;
        // 打印Activity创建耗时
        Log.i("VIPMemberRnActivity", "onCreate耗时：" + creationTime);

        // The layout flags let content draw under the status and navigation bars and keep
        // navigation hidden in sticky immersive mode.
        Window window = getWindow();

        // 设置全屏布局，隐藏导航栏
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for
        // the transparent bar colours set below to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(flags);

        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        // 注册监听器
        AuthParams.getInstance().setMemberListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the active = true in onCreate.
        AuthParams.getInstance().active = false;
        // 移除监听器
        AuthParams.getInstance().setMemberListener(null);
        // Detaching uses the same instanceId, before release and clear tear down the shared holder
        // and auth state.
        ReactHostHolder.getInstance().detachRootView(instanceId);

        ReactHostHolder.getInstance().release();
        AuthParams.getInstance().clear();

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
        // The same immersive flags are applied again because the system clears the hide-navigation
        // flag when the user interacts, and the activity may return with the bars showing.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // 恢复主机状态，作为Activity启动过程的一部分
        if(null!=reactHost){
            // Passing this as the back handler lets React return unhandled presses through
            // invokeDefaultOnBackPressed.
            reactHost.getReactInstanceManager().onHostResume(this, this);
        }
        long onResumeTime = System.currentTimeMillis();
        Log.i("VIPMemberRnActivity", "onResume耗时：" + (onResumeTime - startTimeMillis));

        // Runs the deferred permission result only now that the host has resumed, then drops it so
        // it fires once.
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
        // The listener is kept for the deferred callback; below API 23 no request is made and the
        // listener is never called.
        permissionListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This is the two-argument Activity overload, not a recursive call to this method.
            requestPermissions(permissions, requestCode);
        }
    }


    /**
     * Static, so the one-second window is shared by every caller in the process; starting at 0
     * lets the first call through.
     */
    static long lastLaunchTime = 0;

    public static void startActivity(Context context) {
        long current = System.currentTimeMillis();
        // Example: calls at 5000 and 5600 ms launch once (600 is not over 1000); a call at 6100
        // launches again since 1100 > 1000. A gap of exactly 1000 ms is ignored.
        if (current - lastLaunchTime > 1000) {  // 1秒内重复请求直接忽略
            lastLaunchTime = current;
            Intent intent = new Intent(context, VIPMemberRnActivity.class);
            context.startActivity(intent);
        }
    }



}
