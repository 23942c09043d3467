/*
 * Stand-in for Firebase Authentication's AuthCredential (com.google.firebase:firebase-auth). Not the
 * real library: the credential GoogleAuthProvider makes; the FirebaseAuth stand-in signs in a local
 * user with it without checking anything.
 */
package com.google.firebase.auth;

public class AuthCredential {

    AuthCredential() {
    }
}
