package com.ralrano.rn.payment.utils;

import android.content.Context;
import android.net.Uri;

import com.ralrano.rn.payment.helper.GameConfigHelper;

public class PaymentConfig {
    /** The host of the payment server of the environment the game started the SDK in. */
    public static String getPaymentHost(Context context) {
        return Uri.parse(GameConfigHelper.INSTANCE.getGameConfig().getPaymentMode().getServerUrl()).getHost();
    }
}
