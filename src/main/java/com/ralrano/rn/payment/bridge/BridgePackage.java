package com.ralrano.rn.payment.bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/** Gives the cashier page its bridge module, and keeps it in BridgeMgr for the SDK's calls. */
public class BridgePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        BridgeModule module = new BridgeModule(reactContext);
        BridgeMgr.INSTANCE.setBridgeModule(module);
        return Collections.singletonList(module);
    }
}
