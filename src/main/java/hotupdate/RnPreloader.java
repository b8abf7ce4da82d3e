/*
 * Keeps one React Native root view and its instance manager alive across screens, so the withdraw
 * UI can be shown without starting React each time. preload builds a new host, instance manager
 * and root view from a ViewFactory and starts the app. getRnRootView hands that view to a screen,
 * building it first if needed and applying a pending reload. reload tears everything down and
 * rebuilds it from the remembered activity and factory, and detachRootView pulls the shared view
 * out of whatever parent holds it.
 */
package hotupdate;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import app.update.HotUpdateReactHost;

import com.ralrano.rn.withdraw.react.WithdrawModule;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.config.ReactFeatureFlags;

import java.lang.ref.WeakReference;
import java.util.Objects;

import tracking.WithdrawConfig;

public class RnPreloader {
    private HotUpdateReactHost host;
    private final String tag = RnPreloader.class.getSimpleName();

    private static final RnPreloader INSTANCE = new RnPreloader();
    private ReactRootView mRootView = null;
    private ReactInstanceManager mInstanceManager = null;
    /**
     * Kept so that reload can recreate the view the same way it was first created.
     */
    ViewFactory viewFactory;

    public static RnPreloader getInstance() {
        return INSTANCE;
    }

    /**
     * Route of the screen that last took the view; detachRootView with a name acts only when it
     * matches this value.
     */
    String routeName;

    /**
     * 回调
     */
    public interface PreLoadListener {
        //加载完成
        void preLoadComplete();
    }

    public interface ViewFactory {
        ReactRootView createView();
    }

    /**
     * 监听器用于处理attachToReactInstanceManager逻辑
     */
    private void onViewAttached(long beginTime, PreLoadListener listener, ReactRootView rootView) {
        Log.i(tag, "onAttachedToReactInstance完成,耗时:" + (System.currentTimeMillis() - beginTime));
        if (listener != null) {
            listener.preLoadComplete();
        }
    }

    /**
     * Weak, so a preload does not keep the activity alive; once the activity has been collected,
     * reload does nothing.
     */
    @Nullable
    private WeakReference<Activity> activityRef;

    public HotUpdateReactHost getHost() {
        return host;
    }

    /**
     * A pending reload is applied only when a view already exists. Otherwise the current module,
     * if there is one, gets sendAuthToken(0L) instead.
     */
    public ReactRootView getRnRootView(Activity activity, String routeName) {
        if (mRootView != null && WithdrawConfig.getInstance().pendingReload) {
            WithdrawConfig.getInstance().pendingReload = false;
            Log.i(tag, "有更新重新加载rn");
            reload();
        } else {
            WithdrawModule withdrawModule = WithdrawModule.get();
            if (withdrawModule != null) {
                withdrawModule.sendAuthToken(0L);
            }
        }
        // Falls back to a plain view on the given activity, with no listener, when nothing was
        // preloaded. The activity must be non-null here, because preload calls getApplication on
        // it.
        if (mRootView == null) {
            Log.i(tag, "getRnRootView,mRootView为 null");
            preload(activity, new ViewFactory() {
                @Override
                public ReactRootView createView() {
                    return new ReactRootView(activity);
                }
            }, null);
        }
        Log.i(tag, "getRnRootView,mRootView直接返回");

        // Removes the view from any earlier parent so the caller can add it to its own layout.
        detachRootView(null);

        this.routeName = routeName;

        return mRootView;
    }

    /**
     * 预先加载
     *
     * @param activity 一定要传进来
     * @param listener 可空
     */
    public void preload(Activity activity, ViewFactory viewFactory, PreLoadListener listener) {
        activityRef = new WeakReference<>(activity);
        this.viewFactory = viewFactory;
        final long beginTime = System.currentTimeMillis();
        //关闭RootView的提前挂载
        ReactFeatureFlags.enableEagerRootViewAttachment = false;
        //创建ReactInstanceManager
        host = new HotUpdateReactHost(activity.getApplication());
        mInstanceManager = host.getReactInstanceManager();
        //创建一个新的ReactRootView,并设置attachToReactInstanceManager回调
        mRootView = viewFactory.createView();
        // The listener only logs the time since beginTime and then calls the caller's listener, if
        // one was given.
        mRootView.setEventListener((rootView) -> onViewAttached(beginTime, listener, rootView));
        mRootView.startReactApplication(mInstanceManager, "AviaWithdraw");
        Log.i(tag, "预加载耗时：" + (System.currentTimeMillis() - beginTime));
    }

    public void reload() {
        if (activityRef == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (viewFactory == null || activity == null) {
            return;
        }
        // The view is detached and unmounted and the old instance manager destroyed before the
        // references are dropped, then rebuilt with the same factory and no listener.
        detachRootView(null);
        if (mRootView != null) {
            mRootView.unmountReactApplication();
            mRootView = null;
        }
        if (mInstanceManager != null) {
            mInstanceManager.destroy();
        }
        // Until preload below creates a new host, getHost would return null.
        host = null;
        preload(activity, viewFactory, null);
    }

    /**
     * A null routeName detaches the view unconditionally. A name detaches it only if it equals the
     * route of the last getRnRootView call. Errors from the parent cast or the removal are printed
     * and swallowed.
     */
    public void detachRootView(String routeName) {
        if (routeName == null || Objects.equals(this.routeName, routeName)) {
            if (mRootView == null) {
                return;
            }

            try {
                // 检查 rootView 的父视图是否存在，如果存在就移除
                ViewParent parent = mRootView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(mRootView);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
