/* Stand-in for Braintree's CardResult (payment SDK, not rebuilt): a nonce or an error. */
package com.braintreepayments.api.card;

public abstract class CardResult {

    public static class Success extends CardResult {
        private final CardNonce nonce;

        Success(CardNonce nonce) {
            this.nonce = nonce;
        }

        public CardNonce getNonce() {
            return nonce;
        }
    }

    public static class Failure extends CardResult {
        private final Exception error;

        Failure(Exception error) {
            this.error = error;
        }

        public Exception getError() {
            return error;
        }
    }
}
