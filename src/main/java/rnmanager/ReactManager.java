package rnmanager;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;

import customer.CustomerManager;

/**
 * The customer page's React host and its one root view: preloaded hidden in the game, moved into
 * the page, and released when the page closes; init() makes the host again for the next page.
 */
public class ReactManager {
    private static final ReactManager INSTANCE = new ReactManager();

    public interface ViewFactory {
        ReactRootView createView();
    }

    public interface PreloadListener {
        void onPreloaded();
    }

    private RnHost reactNativeHost;
    private ReactRootView rootView;

    public static ReactManager getInstance() {
        return INSTANCE;
    }

    public void preload(Activity activity, ViewFactory viewFactory, PreloadListener listener) {
        reactNativeHost = new RnHost(activity.getApplication());
        rootView = viewFactory.createView();
        if (listener != null) {
            rootView.setEventListener(view -> listener.onPreloaded());
        }
        rootView.startReactApplication(reactNativeHost.getReactInstanceManager(), "AviaCustomer");
    }

    public void init() {
        if (reactNativeHost == null) {
            reactNativeHost = new RnHost(CustomerManager.getInstance().getApplication());
        }
    }

    /** The preloaded view, taken from the game, or a new one on the host. */
    public ReactRootView getRootView(Activity activity) {
        if (rootView == null) {
            rootView = new ReactRootView(activity);
            rootView.startReactApplication(reactNativeHost.getReactInstanceManager(), "AviaCustomer");
        }
        removeRootView();
        return rootView;
    }

    public RnHost getReactNativeHost() {
        return reactNativeHost;
    }

    public void removeRootView() {
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public void release() {
        if (rootView != null) {
            rootView.unmountReactApplication();
            rootView = null;
        }
        if (reactNativeHost != null) {
            reactNativeHost.getReactInstanceManager().destroy();
            reactNativeHost = null;
        }
    }
}
