/* Stand-in for React Native's feature flags (host program, not rebuilt here). */
package com.facebook.react.config;

public class ReactFeatureFlags {
    /** Root views are attached when their application starts, so the flag changes nothing here. */
    public static boolean enableEagerRootViewAttachment = false;
}
