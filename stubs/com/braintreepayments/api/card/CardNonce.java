/* Stand-in for Braintree's CardNonce (payment SDK, not rebuilt): the tokenized card. */
package com.braintreepayments.api.card;

public class CardNonce {
    private final String string;
    private final String cardType;

    CardNonce(String string, String cardType) {
        this.string = string;
        this.cardType = cardType;
    }

    public String getString() {
        return string;
    }

    public String getCardType() {
        return cardType;
    }

    public boolean isDefault() {
        return false;
    }
}
