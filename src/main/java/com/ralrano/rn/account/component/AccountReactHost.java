/*
 * Configures the React Native host that AccountRnCacheViewManager builds for the account page:
 * with developer support off, scripts load from the packaged bundle asset, and the module list
 * adds AccountModule.
 */
package com.ralrano.rn.account.component;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.ralrano.rn.account.AccountModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The account page's React host: its bundle asset, and its AccountModule beside React Native's own. */
public class AccountReactHost extends ReactNativeHost {
    public AccountReactHost(Application application) {
        super(application);
    }

    @Override
    protected String getBundleAssetName() {
        return "account.android.bundle";
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        // Each React context created here calls AccountModule.getInstance, which replaces the
        // static instance, so AccountModule.get() and AccountModuleWrap always reach the module of
        // the newest context.
        return Arrays.asList(new MainReactPackage(null),
                reactContext -> Collections.singletonList(AccountModule.getInstance(reactContext)));
    }
}
