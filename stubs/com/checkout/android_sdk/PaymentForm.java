/*
 * Stand-in for Checkout.com Frames' PaymentForm (payment SDK, not rebuilt; no server is reached):
 * a plain card form with the labels it is given. Pay checks the card locally (an accepted scheme,
 * the Luhn sum, an expiry MM/YY not past, a 3 or 4 digit CVV) and marks a bad field; a good card is
 * tokenized into an opaque random token, or fails when the key is not a public key. Back cancels.
 * Nothing is charged.
 */
package com.checkout.android_sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.checkout.android_sdk.Response.CardTokenisationFail;
import com.checkout.android_sdk.Response.CardTokenisationResponse;
import com.checkout.android_sdk.Utils.CardUtils;
import com.checkout.android_sdk.Utils.Environment;
import com.checkout.android_sdk.network.NetworkError;

import java.util.Calendar;
import java.util.UUID;

public class PaymentForm extends LinearLayout {

    /**
     * The stub never calls onNetworkError, whereas Frames calls it when the tokenisation request
     * to Checkout.com's API fails.
     */
    public interface PaymentFormCallback {
        void onTokenGenerated(CardTokenisationResponse response);

        void onError(CardTokenisationFail error);

        void onFormSubmit();

        void onNetworkError(NetworkError error);

        void onBackPressed();
    }

    private final TextView acceptedCards;
    private final EditText holder;
    private final EditText number;
    private final EditText date;
    private final EditText cvv;
    private final Button pay;
    private PaymentFormCallback listener;
    private Environment environment = Environment.LIVE;
    private String key;
    private CardUtils.Cards[] accepted = CardUtils.Cards.values();

    public PaymentForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        acceptedCards = add(new TextView(context));
        holder = add(new EditText(context));
        number = add(new EditText(context));
        date = add(new EditText(context));
        cvv = add(new EditText(context));
        pay = add(new Button(context));
        Button back = add(new Button(context));
        back.setText("Back");
        back.setOnClickListener(v -> listener.onBackPressed());
        pay.setOnClickListener(v -> submit());
    }

    private <T extends TextView> T add(T view) {
        addView(view);
        return view;
    }

    public PaymentForm setFormListener(PaymentFormCallback listener) {
        this.listener = listener;
        return this;
    }

    public PaymentForm setEnvironment(Environment environment) {
        this.environment = environment;
        return this;
    }

    public PaymentForm setKey(String key) {
        this.key = key;
        return this;
    }

    public PaymentForm setAcceptedCard(CardUtils.Cards[] accepted) {
        this.accepted = accepted;
        return this;
    }

    public PaymentForm setAcceptedCardsLabel(String label) {
        acceptedCards.setText(label);
        return this;
    }

    public PaymentForm setCardHolderLabel(String label) {
        holder.setHint(label);
        return this;
    }

    public PaymentForm setCardLabel(String label) {
        number.setHint(label);
        return this;
    }

    public PaymentForm setDateLabel(String label) {
        date.setHint(label);
        return this;
    }

    public PaymentForm setCvvLabel(String label) {
        cvv.setHint(label);
        return this;
    }

    public PaymentForm setPayButtonText(String text) {
        pay.setText(text);
        return this;
    }

    public void clearForm() {
        for (EditText field : new EditText[]{holder, number, date, cvv}) {
            field.setText("");
            field.setError(null);
        }
    }

    private void submit() {
        String card = number.getText().toString().replace(" ", "");
        boolean schemeAccepted = false;
        // Only the Visa and Mastercard patterns of this stub's CardUtils.Cards can match, so a
        // card of another scheme that Frames accepts, such as American Express, is marked invalid
        // here even when every scheme is accepted.
        for (CardUtils.Cards scheme : accepted) schemeAccepted |= scheme.matches(card);
        if (!schemeAccepted || !luhn(card)) {
            number.setError("Invalid card number");
            return;
        }
        String[] expiry = date.getText().toString().split("/");
        Calendar now = Calendar.getInstance();
        if (expiry.length != 2 || !expiry[0].matches("0[1-9]|1[0-2]") || !expiry[1].matches("\\d{2}")
                || (2000 + Integer.parseInt(expiry[1])) * 12 + Integer.parseInt(expiry[0]) < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            date.setError("Invalid expiry date");
            return;
        }
        if (!cvv.getText().toString().matches("\\d{3,4}")) {
            cvv.setError("Invalid security code");
            return;
        }
        listener.onFormSubmit();
        String prefix = environment == Environment.SANDBOX ? "pk_sbox_" : "pk_";
        if (key == null || !key.startsWith(prefix)) {
            listener.onError(new CardTokenisationFail("request_unauthorized"));
        } else {
            listener.onTokenGenerated(new CardTokenisationResponse("tok_" + UUID.randomUUID().toString().replace("-", "")));
        }
    }

    private static boolean luhn(String card) {
        int sum = 0;
        for (int i = card.length() - 1, n = 0; i >= 0; i--, n++) {
            int digit = card.charAt(i) - '0';
            sum += n % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }
}
