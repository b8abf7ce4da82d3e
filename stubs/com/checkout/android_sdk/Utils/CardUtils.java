/* Stand-in for Checkout.com Frames' card schemes (payment SDK, not rebuilt), by number pattern. */
package com.checkout.android_sdk.Utils;

public class CardUtils {

    public enum Cards {
        VISA("4\\d{12}(\\d{3})?"),
        MASTERCARD("(5[1-5]|2[2-7])\\d{14}");

        final String pattern;

        Cards(String pattern) {
            this.pattern = pattern;
        }

        public boolean matches(String number) {
            return number.matches(pattern);
        }
    }
}
