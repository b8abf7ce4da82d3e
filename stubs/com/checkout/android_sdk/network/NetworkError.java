/* Stand-in for Checkout.com Frames' network error (payment SDK, not rebuilt). */
package com.checkout.android_sdk.network;

public class NetworkError extends Exception {
    public NetworkError(String message) {
        super(message);
    }
}
