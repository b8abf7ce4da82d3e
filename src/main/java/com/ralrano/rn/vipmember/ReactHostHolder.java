package com.ralrano.rn.vipmember;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;

/**
 * The VIP page's React host and root view: made for a page, detached from it by its id, and
 * released when it closes; prepare() makes the host again for the next page.
 */
public class ReactHostHolder {
    private static final ReactHostHolder INSTANCE = new ReactHostHolder();

    private Application application;
    private VipReactHost host;
    private ReactRootView rootView;
    /** The page that holds the view now. */
    private String ownerId;

    public static ReactHostHolder getInstance() {
        return INSTANCE;
    }

    public void prepare() {
        if (host == null && application != null) {
            host = new VipReactHost(application);
        }
    }

    public ReactRootView getRootView(Activity activity, String id) {
        if (host == null) {
            application = activity.getApplication();
            prepare();
        }
        if (rootView == null) {
            rootView = new ReactRootView(activity);
            rootView.startReactApplication(host.getReactInstanceManager(), "AviaVIPMember");
        }
        detachRootView(null);
        ownerId = id;
        return rootView;
    }

    public VipReactHost getHost() {
        return host;
    }

    /** Takes the view from its parent if it is the given page's (any page's for null). */
    public void detachRootView(String id) {
        if (rootView != null && rootView.getParent() != null && (id == null || id.equals(ownerId))) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public void release() {
        if (rootView != null) {
            rootView.unmountReactApplication();
            rootView = null;
        }
        if (host != null) {
            host.getReactInstanceManager().destroy();
            host = null;
        }
    }
}
