/* Stand-in for Google Sign-In's options (a sign-in service, not rebuilt): what the sign-in asks for. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * Google Sign-In's default requests the id and profile; this one asks for neither.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    final String serverClientId;
    final boolean requestId;

    private GoogleSignInOptions(String serverClientId, boolean requestId) {
        this.serverClientId = serverClientId;
        this.requestId = requestId;
    }

    public static class Builder {
        private String serverClientId;
        private boolean requestId;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            requestId = options.requestId;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestId() {
            requestId = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, requestId);
        }
    }
}
