package com.riskified.android_sdk.otp;

/**
 * Stand-in for the Riskified Android SDK's OTP widget events handler (an outside fraud service that
 * Maven Central does not serve). otp.logging.OtpLogger only holds one in a field, so it has no members.
 */
public interface OtpWidgetEventsHandler {
}
