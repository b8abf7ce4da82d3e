package otp.logging;

import android.util.Log;

import com.riskified.android_sdk.otp.OtpWidgetEventsHandler;

/**
 * OTP flow Logger
 */
public final class OtpLogger {

    /**
     * Flag to set logging on or off
     */
    public static boolean loggingEnabled = false;
    public static OtpWidgetEventsHandler widgetHandler = null;

    public static void logInfo(String errorMessage) {
        // Off by default, so messages are dropped until loggingEnabled is set true.
        if (!loggingEnabled) {
            return;
        }
        Log.d("OTP_INFO", errorMessage);
    }

}
