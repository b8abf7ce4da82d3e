/*
 * A React Native host that loads its scripts from the customer.android.bundle asset, with
 * developer support off, and registers the core package plus a package for CustomerModule.
 */
package rnmanager;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.ralrano.rn.customer.rn.CustomerModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The customer page's React host: its bundle asset, and its CustomerModule beside React Native's own. */
public class RnHost extends ReactNativeHost {
    public RnHost(Application application) {
        super(application);
    }

    @Override
    protected String getBundleAssetName() {
        return "customer.android.bundle";
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        // The lambda supplies this package's native modules: only a CustomerModule bound to the
        // given React context.
        return Arrays.asList(new MainReactPackage(null),
                reactContext -> Collections.singletonList(new CustomerModule(reactContext)));
    }
}
