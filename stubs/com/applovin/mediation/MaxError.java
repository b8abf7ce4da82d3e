/* Stand-in for AppLovin MAX's error (an ad service, not rebuilt): why an ad did not load or show. */
package com.applovin.mediation;

public class MaxError {
    /** The code AppLovin MAX gives when no network filled the request. */
    public static final int NO_FILL = 204;

    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
