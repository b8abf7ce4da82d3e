package com.ralrano.rn.account.cache;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.config.ReactFeatureFlags;
import com.ralrano.rn.account.component.AccountReactHost;

import java.lang.ref.WeakReference;

/**
 * Keeps the account page's one React root view and its host: built by the preview, moved into
 * each page that opens, and built anew on reload.
 */
public class AccountRnCacheViewManager {
    private static final AccountRnCacheViewManager INSTANCE = new AccountRnCacheViewManager();

    public interface ViewFactory {
        ReactRootView createView();
    }

    private AccountReactHost accountReactHost;
    private ReactRootView rootView;
    private ViewFactory viewFactory;
    private WeakReference<Activity> activityRef;
    /** The page that holds the view now. */
    private String uuid;

    public static AccountRnCacheViewManager getInstance() {
        return INSTANCE;
    }

    public void preload(Activity activity, ViewFactory viewFactory) {
        activityRef = new WeakReference<>(activity);
        this.viewFactory = viewFactory;
        ReactFeatureFlags.enableEagerRootViewAttachment = false;
        accountReactHost = new AccountReactHost(activity.getApplication());
        rootView = viewFactory.createView();
        rootView.startReactApplication(accountReactHost.getReactInstanceManager(), "AviaAccount");
    }

    /** The view, taken from where it was for the page of this uuid; built if there is none. */
    public ReactRootView getRnRootView(Activity activity, String uuid) {
        if (rootView == null) {
            preload(activity, () -> new ReactRootView(activity));
        }
        removeFromParentView(null);
        this.uuid = uuid;
        return rootView;
    }

    public AccountReactHost getAccountReactHost() {
        return accountReactHost;
    }

    /** Takes the view from its parent if it is the given page's (any page's for null). */
    public void removeFromParentView(String uuid) {
        if (rootView != null && rootView.getParent() != null && (uuid == null || uuid.equals(this.uuid))) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /** The view and its host built anew from the last factory. */
    public void reload() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity == null || viewFactory == null) {
            return;
        }
        removeFromParentView(null);
        if (rootView != null) {
            rootView.unmountReactApplication();
        }
        preload(activity, viewFactory);
    }
}
