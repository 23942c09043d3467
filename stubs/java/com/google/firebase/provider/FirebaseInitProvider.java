/*
 * Stand-in for Firebase's FirebaseInitProvider (com.google.firebase:firebase-common), the content
 * provider the manifest declares so Firebase starts with the application. Not the real library and
 * no server: on create it keeps the application context for FirebaseApp, and the first time it runs
 * it makes up a registration token, keeps it in its own SharedPreferences and hands it, on the main
 * thread, to the app's messaging service (the service declared for
 * com.google.firebase.MESSAGING_EVENT) through onNewToken, as Firebase Messaging does with a new token.
 * It serves no data.
 */
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.security.SecureRandom;
import java.util.List;

public class FirebaseInitProvider extends ContentProvider {

    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String PREFS_NAME = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";

    @Override
    public boolean onCreate() {
        final Context context = getContext().getApplicationContext();
        FirebaseApp.initializeApp(context);

        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getString(KEY_TOKEN, null) == null) {
            final String token = newToken();
            // Posted to the main thread here; Firebase calls onNewToken on a background thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    prefs.edit().putString(KEY_TOKEN, token).commit();
                    deliverNewToken(context, token);
                }
            });
        }
        // Returns true here; Firebase's provider returns false.
        return true;
    }

    private static void deliverNewToken(Context context, String token) {
        Intent intent = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return;
        }
        FirebaseMessagingService service;
        try {
            // Made by reflection, so Android never runs the service's onCreate; Firebase delivers
            // tokens to a service Android starts.
            service = (FirebaseMessagingService) context.getClassLoader()
                    .loadClass(services.get(0).serviceInfo.name).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create the messaging service " + services.get(0).serviceInfo.name, e);
        }
        service.attachContext(context);
        service.onNewToken(token);
    }

    private static String newToken() {
        SecureRandom random = new SecureRandom();
        byte[] id = new byte[16];
        byte[] body = new byte[105];
        random.nextBytes(id);
        random.nextBytes(body);
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString(id, flags) + ":" + Base64.encodeToString(body, flags);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
