/*
 * Stand-in for Firebase Authentication's FirebaseUser (com.google.firebase:firebase-auth). Not the
 * real library: the local user the FirebaseAuth stand-in signed in, known by its made-up uid.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
