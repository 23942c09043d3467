/*
 * Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common). Not the real library:
 * it only keeps the application context that FirebaseInitProvider hands it at start, so the other
 * Firebase stand-ins can reach it from their getInstance().
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        // Each call replaces the default app here; Firebase's returns the existing default app
        // instead.
        defaultApp = new FirebaseApp(context.getApplicationContext());
        return defaultApp;
    }

    public static FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "FirebaseInitProvider must run first (or call FirebaseApp.initializeApp(Context)).");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
