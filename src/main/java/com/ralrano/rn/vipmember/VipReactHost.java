package com.ralrano.rn.vipmember;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The VIP page's React host: its bundle asset, and its VipMemberModule beside React Native's own. */
public class VipReactHost extends ReactNativeHost {
    public VipReactHost(Application application) {
        super(application);
    }

    @Override
    protected String getBundleAssetName() {
        return "vipmember.android.bundle";
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        return Arrays.asList(new MainReactPackage(null),
                reactContext -> Collections.singletonList(new VipMemberModule(reactContext)));
    }
}
