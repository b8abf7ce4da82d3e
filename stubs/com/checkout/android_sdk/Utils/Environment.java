/* Stand-in for Checkout.com Frames' environment (payment SDK, not rebuilt). */
package com.checkout.android_sdk.Utils;

public enum Environment {
    SANDBOX,
    LIVE
}
