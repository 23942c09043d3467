/*
 * Stand-in for Firebase Authentication's AuthResult (com.google.firebase:firebase-auth). Not the
 * real library: only the result type of the sign-in task; the app reads the user from
 * FirebaseAuth.getCurrentUser().
 */
package com.google.firebase.auth;

public interface AuthResult {
}
