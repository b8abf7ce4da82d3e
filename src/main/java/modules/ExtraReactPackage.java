package modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ralrano.rn.withdraw.react.WithdrawModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's own modules for the withdraw page: its WithdrawModule, made anew for each React
 * context so that WithdrawModule.get() is the live one.
 */
public class ExtraReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(WithdrawModule.getInstance(reactContext));
        return modules;
    }
}
