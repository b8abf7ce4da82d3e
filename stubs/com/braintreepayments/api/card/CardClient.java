/*
 * Stand-in for Braintree's CardClient (payment SDK, not rebuilt; no gateway is reached). It checks
 * the card locally (number by the Luhn sum, expiry not past, 3 or 4 digit CVV) and tokenizes it
 * into an opaque random nonce; nothing is charged.
 */
package com.braintreepayments.api.card;

import android.content.Context;

import java.util.Calendar;
import java.util.UUID;

public class CardClient {
    private final String authorization;

    public CardClient(Context context, String authorization) {
        this.authorization = authorization;
    }

    /**
     * Unlike Braintree, which sends the card to its gateway and answers later, this stub checks
     * the card locally and calls back at once on the caller's thread, with a random nonce and a
     * card type taken from the number's leading digits.
     */
    public void tokenize(Card card, CardTokenizeCallback callback) {
        String error = validate(card);
        callback.onCardResult(error != null ? new CardResult.Failure(new Exception(error))
                : new CardResult.Success(new CardNonce("tokencc_" + UUID.randomUUID().toString().replace("-", ""), cardType(card.number))));
    }

    private String validate(Card card) {
        if (authorization == null || authorization.isEmpty()) return "Authorization required";
        String number = card.number == null ? "" : card.number;
        if (!number.matches("\\d{12,19}") || !luhn(number)) return "Credit card number is invalid";
        if (card.cvv == null || !card.cvv.matches("\\d{3,4}")) return "CVV is invalid";
        if (card.expirationMonth == null || !card.expirationMonth.matches("0?[1-9]|1[0-2]")
                || card.expirationYear == null || !card.expirationYear.matches("\\d{2}|\\d{4}")) {
            return "Expiration date is invalid";
        }
        int year = Integer.parseInt(card.expirationYear);
        if (year < 100) year += 2000;
        Calendar now = Calendar.getInstance();
        int month = Integer.parseInt(card.expirationMonth);
        if (year < now.get(Calendar.YEAR) || year == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1) {
            return "Expiration date is invalid";
        }
        return null;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = number.length() - 1, n = 0; i >= 0; i--, n++) {
            int digit = number.charAt(i) - '0';
            if (n % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static String cardType(String number) {
        if (number.startsWith("4")) return "Visa";
        if (number.matches("(5[1-5]|2[2-7]).*")) return "MasterCard";
        if (number.matches("3[47].*")) return "AMEX";
        if (number.matches("(6011|65).*")) return "Discover";
        return "Unknown";
    }
}
