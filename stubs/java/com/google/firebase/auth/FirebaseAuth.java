/*
 * Stand-in for Firebase Authentication's FirebaseAuth (com.google.firebase:firebase-auth). Not the
 * real library, no key and no server: signInWithCredential signs in a local user whose uid this
 * stand-in makes up; the signed-in user is kept in its own SharedPreferences (so it outlives the
 * process, as Firebase's does) until signOut.
 */
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseAuth {

    private static final String PREFS_NAME = "com.google.firebase.auth";
    private static final String KEY_UID = "uid";
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        // Like Firebase's, it needs the default FirebaseApp (FirebaseInitProvider) first.
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Each sign-in makes a fresh uid, so signing in again gives a new user; Firebase keeps one
        // uid per Google account.
        prefs().edit().putString(KEY_UID, newUid()).commit();
        return Tasks.forResult(new AuthResult() {
        });
    }

    public FirebaseUser getCurrentUser() {
        String uid = prefs().getString(KEY_UID, null);
        return uid == null ? null : new FirebaseUser(uid);
    }

    public void signOut() {
        prefs().edit().remove(KEY_UID).commit();
    }

    private static SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String newUid() {
        SecureRandom random = new SecureRandom();
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        }
        return uid.toString();
    }
}
