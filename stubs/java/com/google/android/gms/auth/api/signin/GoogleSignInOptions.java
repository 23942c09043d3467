/*
 * Stand-in for Google Sign-In's GoogleSignInOptions (com.google.android.gms:play-services-auth).
 * Not the real library: the stand-in sign-in always gives an account with an id token, so the
 * options hold nothing.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {

        /**
         * Ignores its options; the real builder also offers requestIdToken and requestEmail.
         */
        public Builder(GoogleSignInOptions options) {
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
