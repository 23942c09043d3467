/*
 * Stand-in for the Facebook SDK's CallbackManager (com.facebook.android:facebook-core). Not the real
 * library: the app hands it its onActivityResult; it passes the result to the callback registered
 * for that request code (LoginManager registers the login one).
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
