/*
 * Stand-in for React Native's promise (host program, not rebuilt here), for the calls into a
 * module that the scripts would make: how it is settled is printed as the scripts would receive
 * it, kept in ReactApplicationContext.sentToScripts, and handed to the given callbacks.
 */
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    private final Callback resolve;
    private final Callback reject;

    public PromiseImpl(Callback resolve, Callback reject) {
        this.resolve = resolve;
        this.reject = reject;
    }

    @Override
    public void resolve(Object value) {
        settle("resolve", value, resolve);
    }

    @Override
    public void reject(String code, String message) {
        WritableMap error = Arguments.createMap();
        error.putString("code", code);
        error.putString("message", message);
        settle("reject", error, reject);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject(code, throwable.getMessage());
    }

    private void settle(String how, Object value, Callback callback) {
        String call = "Promise." + how + " " + value;
        ReactApplicationContext.sentToScripts.add(call);
        System.out.println("[rn] " + call);
        if (callback != null) {
            callback.invoke(value);
        }
    }
}
