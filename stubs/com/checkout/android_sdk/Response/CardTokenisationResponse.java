/* Stand-in for Checkout.com Frames' tokenisation response (payment SDK, not rebuilt). */
package com.checkout.android_sdk.Response;

public class CardTokenisationResponse {
    private final String token;

    public CardTokenisationResponse(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
