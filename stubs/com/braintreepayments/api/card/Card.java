/* Stand-in for Braintree's Card (payment SDK, not rebuilt): the card details to tokenize. */
package com.braintreepayments.api.card;

public class Card {
    String number;
    String cvv;
    String postalCode;
    String expirationMonth;
    String expirationYear;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }
}
