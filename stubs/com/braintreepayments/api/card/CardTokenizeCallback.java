/* Stand-in for Braintree's CardTokenizeCallback (payment SDK, not rebuilt). */
package com.braintreepayments.api.card;

public interface CardTokenizeCallback {
    void onCardResult(CardResult result);
}
