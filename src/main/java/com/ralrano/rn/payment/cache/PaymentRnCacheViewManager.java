/*
 * Keeps one process-wide ReactRootView running "AviaPayment_RN" so a payment screen can take a
 * view that was built in advance. preLoadView destroys any previous instance manager, builds a new
 * NativeHost and manager, creates the view through a factory and starts the app. getRnRootView
 * either returns the cached view detached from its old parent or builds a new one each time.
 * reload unmounts the cached view and preloads again. While the payment screen is active, between
 * onPaymentRnActivityStarted and onPaymentRnActivityDestroyed, the reload is deferred until that
 * screen is destroyed. Each preload and each reload that unmounts a view also resets the static
 * start flags in BridgeModule.
 */
package com.ralrano.rn.payment.cache;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import com.ralrano.rn.payment.bridge.BridgeModule;
import com.ralrano.rn.payment.utils.LogUtil;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.config.ReactFeatureFlags;

import java.lang.ref.WeakReference;

public class PaymentRnCacheViewManager {
    private final String TAG = PaymentRnCacheViewManager.class.getSimpleName();

    public interface CallBack {
        void preLoadComplete();
    }

    public interface ReactViewFactory {
        ReactRootView createView();
    }

    private static final PaymentRnCacheViewManager instance = new PaymentRnCacheViewManager();
    private ReactRootView mRootView = null;
    private ReactInstanceManager mReactInstanceManager = null;
    /**
     * When false, getRnRootView rebuilds the view and the instance manager on every call.
     */
    public boolean needCacheView = true;
    // PaymentRnActivity状态管理
    private boolean isPaymentRnActivityActive = false;
    /**
     * Set by reload while the payment screen is active; executeReload clears it.
     */
    private boolean hasPendingReload = false;

    /**
     * Holds the activity of the last preLoadView weakly, for use by a later reload.
     */
    @Nullable
    private WeakReference<Activity> mCurrentActivity;
    /**
     * Keeps the factory from the last preLoadView, which executeReload reuses.
     */
    ReactViewFactory reactViewFactory;

    NativeHost nativeHost;
    String id;

    /**
     * 执行实际的reload操作
     */
    private void executeReload() {
        LogUtil.Companion.i(TAG, "executeReload: 开始执行reload");
        
        // With no recorded activity this returns early, so a pending reload flag stays set.
        if (this.mCurrentActivity == null) {
            return;
        }
        Activity activity = this.mCurrentActivity.get();
        // If the activity was collected, nothing is torn down, but the pending flag is still
        // cleared.
        if (activity != null) {
            LogUtil.Companion.i(TAG, "executeReload: 开始重新加载");
            // The view is detached from its parent before it is unmounted.
            removeFromParentView();

            if (this.mRootView != null) {
                this.mRootView.unmountReactApplication();
                BridgeModule.sendPaymentByStart = false;
                BridgeModule.rnStarted = false;
                this.mRootView = null;
            }

            LogUtil.Companion.i(TAG, "executeReload: 重新预加载视图");
            // A destroyed screen (the payment screen whose close ran the deferred reload) gets no
            // new view; the next getRnRootView builds it on the screen that opens.
            if (!activity.isDestroyed()) {
                this.preLoadView(activity, this.reactViewFactory, null);
            }
        }
        hasPendingReload = false;
    }

    public static PaymentRnCacheViewManager getInstance() {
        return instance;
    }

    public NativeHost getNativeHost() {
        return nativeHost;
    }

    public ReactRootView getRnRootView(Activity activity) {
        // In cached mode the view is built only if missing, then detached so the caller can add it
        // to its own layout.
        if (needCacheView) {
            if (mRootView == null) {
                Log.i(TAG, "getRnRootView,mRootView为 null");
                // Preloading here runs synchronously with no callback, so mRootView is set before
                // the return below unless the factory fails.
                preLoadView(activity, () -> new ReactRootView(activity), null);
            }

            Log.i(TAG, "getRnRootView,mRootView直接返回");
            removeFromParentView();
            return mRootView;
        } else {
            // Each call destroys the previous instance manager before building a new one.
            preLoadView(activity, () -> new ReactRootView(activity), null);
            return mRootView;
        }

    }

    public boolean hasReactView(){
        return mRootView != null;
    }

    /**
     * A deferred reload runs here, and executeReload skips rebuilding for an activity that is
     * already destroyed.
     */
    public void onPaymentRnActivityDestroyed() {
        LogUtil.Companion.i(TAG, "PaymentRnActivity已销毁");
        isPaymentRnActivityActive = false;
        
        // 如果有待执行的reload，现在执行
        if (hasPendingReload) {
            LogUtil.Companion.i(TAG, "执行延迟的reload操作");
            executeReload();
        }
    }

    public void onPaymentRnActivityStarted() {
        LogUtil.Companion.i(TAG, "PaymentRnActivity已启动");
        isPaymentRnActivityActive = true;
    }

    /**
     * Every call destroys the previous instance manager and creates a new NativeHost and instance
     * manager. Eager root view attachment is turned off before the host is built. If the factory
     * yields null, nothing is started and callBack never fires.
     */
    public void preLoadView(Activity activity, ReactViewFactory reactViewFactory, CallBack callBack) {
        BridgeModule.rnStarted = false;
        LogUtil.Companion.i(TAG, "preLoadView");
        mCurrentActivity = new WeakReference<>(activity);
        this.reactViewFactory = reactViewFactory;
        long startTime = System.currentTimeMillis();
        // This is set before the host and instance manager are built below.
        ReactFeatureFlags.enableEagerRootViewAttachment = false;

        // The previous instance manager is destroyed so its JS runtime and threads do not outlive it.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.destroy();
        }
        // A new host is created each time, and its getReactInstanceManager creates the manager on
        // first call.
        nativeHost = new NativeHost(activity.getApplication());

        mReactInstanceManager = nativeHost.getReactInstanceManager();
        try {
            // A factory exception is printed, not rethrown.
            mRootView = reactViewFactory.createView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mRootView == null) {
            return;
        }
        // Fires when the view attaches to the instance and reports the time since this call
        // started.
        mRootView.setEventListener((root) -> {
            Log.i(TAG, "onAttachedToReactInstance完成,耗时:" + (System.currentTimeMillis() - startTime));
            if (callBack != null) {
                callBack.preLoadComplete();
            }
        });
        // The name must match the component that the JS bundle registers.
        mRootView.startReactApplication(mReactInstanceManager, "AviaPayment_RN");
        // This measures only the synchronous start, not the attach reported by the listener.
        Log.i(TAG,"预加载耗时："+(System.currentTimeMillis()-startTime));

    }

    public void releaseView(Activity activity) {
        // Only the reference is dropped; the view is not unmounted and the instance manager is
        // kept.
        mRootView = null;
    }

    public void reload() {
        LogUtil.Companion.i(TAG, "reload调用");

        // Reloading now would unmount a view the open payment screen is showing.
        if (isPaymentRnActivityActive){
            LogUtil.Companion.i(TAG, "PaymentRnActivity已打开，延迟reload到destroy时执行");
            hasPendingReload = true;
            return;
        }

        executeReload();
    }

    public void removeFromParentView() {
        // The parent is cast to ViewGroup, and any throwable is printed so detaching never fails
        // the caller.
        if (mRootView != null) {
            try {
                ViewParent parent = mRootView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(mRootView);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
}
