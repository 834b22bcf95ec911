// Stand-in for Google Sign-In (not served by any registry here): what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * Google's default sign-in already asks for the user id and basic profile; this one asks for
     * no id.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);

    public final boolean idRequested;
    public final String serverClientId;

    private GoogleSignInOptions(boolean idRequested, String serverClientId) {
        this.idRequested = idRequested;
        this.serverClientId = serverClientId;
    }

    public static class Builder {
        private boolean idRequested;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            idRequested = options.idRequested;
            serverClientId = options.serverClientId;
        }

        public Builder requestId() {
            idRequested = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idRequested, serverClientId);
        }
    }
}
