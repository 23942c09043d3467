/*
 * Stand-in for Firebase Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging).
 * Not the real library: the app's service extends it and overrides onNewToken. FirebaseInitProvider
 * creates the app's service itself, attaches the application context with attachContext and calls
 * onNewToken with a new token. No messages are ever received.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    /** Gives a service that FirebaseInitProvider created itself the application context as its base. */
    public void attachContext(Context context) {
        attachBaseContext(context);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Always null here; Firebase's service returns its own binder.
        return null;
    }
}
