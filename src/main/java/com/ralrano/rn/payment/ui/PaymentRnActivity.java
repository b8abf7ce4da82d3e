/*
 * Hosts the cached React Native payment screen and forwards Activity lifecycle calls, back
 * presses, new intents and permission results to the shared React instance. onCreate takes the
 * root view and NativeHost from PaymentRnCacheViewManager, tells the payment delegate the screen
 * has appeared, and draws edge to edge under a transparent status bar. The static curTag holds the
 * tag of the most recently created instance, and only that instance runs the teardown in
 * onDestroy. As a result, an older copy destroyed later leaves the newer screen's view and React
 * instance alone. A FinishActivityEvent posted on EventBus closes the screen.
 */
package com.ralrano.rn.payment.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrano.rn.payment.api.AviaPaymentManager;
import com.ralrano.rn.payment.bridge.BridgeMgr;
import com.ralrano.rn.payment.bridge.BridgeModule;
import com.ralrano.rn.payment.cache.NativeHost;
import com.ralrano.rn.payment.cache.PaymentRnCacheViewManager;
import com.ralrano.rn.payment.eventbus.FinishActivityEvent;
import com.ralrano.rn.payment.helper.TrackHelper;
import com.ralrano.rn.payment.utils.LogUtil;
import com.facebook.react.ReactRootView;
import com.facebook.soloader.SoLoader;
import com.safedk.android.utils.Logger;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PaymentRnActivity extends BaseRnActivity {
    private static final String TAG = "PaymentRnActivity";
    /**
     * A random value unique to each instance. onDestroy compares it with curTag to decide whether
     * this instance owns the teardown.
     */
    volatile String tag = UUID.randomUUID().toString(); // 当前页面的 tag
    static volatile String curTag = ""; // 最后一个启动的 PaymentRnActivity 的 tag
    /**
     * Cleared when the owning instance is destroyed.
     */
    public static volatile boolean isShow = false;
    NativeHost nativeHost;
    private  long startTime;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PaymentRnActivity.class);
        safedkStartActivity(context, intent);
    }

    /**
     * super is not called, so React decides what back does. With no nativeHost, back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (nativeHost != null) {
            nativeHost.getReactInstanceManager().onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Native libraries are initialized before super.onCreate and before any React view is
        // used.
        SoLoader.init(this, /* native exopackage */ false);
        super.onCreate(savedInstanceState);
        // Claimed first, so this instance owns teardown even when it finishes early below.
        curTag = tag;
        startTime = System.currentTimeMillis();
        // Registered before the early-return paths. onDestroy checks isRegistered before
        // unregistering, so those paths are covered too.
        EventBus.getDefault().register(this);
        PaymentRnCacheViewManager.getInstance().onPaymentRnActivityStarted();
        if (AviaPaymentManager.INSTANCE.getDelegate() != null) {
            AviaPaymentManager.INSTANCE.getDelegate().aviaPaymentControllerDidAppear();
        }
        // When the payment manager is not initialized, the screen closes and the cached view is
        // released.
        if (!AviaPaymentManager.INSTANCE.isInit()) {
            finish();
            PaymentRnCacheViewManager.getInstance().releaseView(this);
            return;
        }
        ReactRootView reactRootView = PaymentRnCacheViewManager.getInstance().getRnRootView(this);
        // A missing root view also closes the screen, but without releasing the cache.
        if (reactRootView == null) {
            LogUtil.Companion.e(TAG, "ReactRootView 为空，无法显示支付页面");
            finish();
            return;
        }
        reactRootView.setVisibility(View.VISIBLE);
        reactRootView.setIsFabric(false);
        setContentView(reactRootView);
        nativeHost = PaymentRnCacheViewManager.getInstance().getNativeHost();
        Window window = getWindow();
        // Together these give a transparent status bar with content laid out beneath it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.Companion.d(TAG, "onDestroy");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Skipped when a newer instance has replaced curTag, so that instance keeps its shared
        // view.
        if (TextUtils.equals(curTag, tag)) {
            // 设置业务层退出事件
            if (AviaPaymentManager.INSTANCE.getDelegate() != null) {
                AviaPaymentManager.INSTANCE.getDelegate().aviaPaymentControllerDidDisAppear();
            }
            // When views are not cached, the React instance is destroyed. Otherwise it is kept for
            // reuse, and the view is only detached from its parent.
            if (!PaymentRnCacheViewManager.getInstance().needCacheView) {
                if (nativeHost != null) {
                    nativeHost.getReactInstanceManager().destroy();
                }
            }
            PaymentRnCacheViewManager.getInstance().removeFromParentView();
            PaymentRnCacheViewManager.getInstance().onPaymentRnActivityDestroyed();
            isShow = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishActivityEvent event) {
        LogUtil.Companion.e(TAG, "收到FinishActivityEvent");
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (nativeHost != null) {
            nativeHost.getReactInstanceManager().onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nativeHost != null) {
            nativeHost.getReactInstanceManager().onHostPause(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        if(requestCode == BridgeModule.REQUEST_CODE_LOCATION){
            // An empty grantResults, as when the request is interrupted, counts as a denial. Each
            // branch tracks the answer first, then informs the bridge module if one exists.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限被授予
                TrackHelper.INSTANCE.track(this,"deposit_system_location_approve",new JSONObject());
                if(BridgeMgr.INSTANCE.getBridgeModule() != null){
                    BridgeMgr.INSTANCE.getBridgeModule().afterLocationPermission(true);
                }
                LogUtil.Companion.d(TAG, "onRequestPermissionsResult: 权限被授予");
            } else {
                // 权限被拒绝
                TrackHelper.INSTANCE.track(this,"deposit_system_location_reject",new JSONObject());
                if(BridgeMgr.INSTANCE.getBridgeModule() != null){
                    BridgeMgr.INSTANCE.getBridgeModule().afterLocationPermission(false);
                }
                LogUtil.Companion.e(TAG, "onRequestPermissionsResult: 权限被拒绝");
            }
        }else if(requestCode == BridgeModule.REQUEST_CODE_GPS_LOCATION){
            // Handled the same way as the location request, with the same tracking events but the
            // GPS callback on the bridge.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限被授予
                TrackHelper.INSTANCE.track(this,"deposit_system_location_approve",new JSONObject());
                if(BridgeMgr.INSTANCE.getBridgeModule() != null){
                    BridgeMgr.INSTANCE.getBridgeModule().afterGPSLocationPermission(true);
                }
                LogUtil.Companion.d(TAG, "onRequestPermissionsResult: GPS权限被授予");
            } else {
                // 权限被拒绝
                TrackHelper.INSTANCE.track(this,"deposit_system_location_reject",new JSONObject());
                if(BridgeMgr.INSTANCE.getBridgeModule() != null){
                    BridgeMgr.INSTANCE.getBridgeModule().afterGPSLocationPermission(false);
                }
                LogUtil.Companion.e(TAG, "onRequestPermissionsResult: GPS权限被拒绝");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nativeHost != null) {
            nativeHost.getReactInstanceManager().onHostResume(this);
        }
        // Measured from onCreate, so every later resume logs the total time since creation, not
        // the time since the last pause.
        long onResumeTime = System.currentTimeMillis();
        Log.i("PaymentRnActivity", "onResume耗时：" + (onResumeTime -startTime));

    }

    /**
     * A null intent is ignored. Otherwise the given context starts the activity.
     */
    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
