package com.ralrano.rn.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;

import com.facebook.react.ReactRootView;
import com.ralrano.acount.react_native_module.R;
import com.ralrano.rn.account.cache.AccountRnCacheViewManager;

import java.lang.ref.WeakReference;

/**
 * The account SDK's entry: previews the page's React view, hidden, in the game's frame, opens the
 * page from the game's activity when its scripts ask, and sends them the game's payload.
 */
public class Account {
    private static final Account INSTANCE = new Account();

    private WeakReference<Activity> hostActivity;
    /** What the page's scripts said at launch: whether they show the legal pages. */
    boolean supportLegal;

    public static Account getInstance() {
        return INSTANCE;
    }

    public void preview(Activity activity, ViewGroup container) {
        hostActivity = new WeakReference<>(activity);
        AccountRnCacheViewManager.getInstance().preload(activity, () -> {
            ReactRootView rootView = new ReactRootView(new ContextThemeWrapper(activity, R.style.RnActivityTheme));
            rootView.setVisibility(View.INVISIBLE);
            container.addView(rootView);
            return rootView;
        });
    }

    /** Sends the game's payload to the page's scripts once they have launched. */
    public void initRnSync() {
        AccountModule module = AccountModule.get();
        if (module != null && module.launched) {
            AccountModuleWrap.getInstance().send("DATA_SYNC_APP_INFO", AccountRnDataHelper.getInstance().getPayload());
        }
    }

    /** Opens the page with the given easing, one at a time. */
    void open(String easing) {
        Activity activity = hostActivity != null ? hostActivity.get() : null;
        if (activity == null || AccountRnActivity.isShow) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("easing", easing);
        AccountRnActivity.startActivity(activity, bundle);
    }

    public boolean isSupportLegal() {
        return supportLegal;
    }
}
