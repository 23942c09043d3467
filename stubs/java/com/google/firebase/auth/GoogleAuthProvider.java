/*
 * Stand-in for Firebase Authentication's GoogleAuthProvider (com.google.firebase:firebase-auth). Not
 * the real library: turns a Google sign-in into a credential for the FirebaseAuth stand-in.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        // Ignores both tokens, which Firebase's credential carries.
        return new AuthCredential();
    }
}
