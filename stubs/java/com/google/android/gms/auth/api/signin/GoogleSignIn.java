/*
 * Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms:play-services-auth). Not the
 * real library, no key and no server: the client's sign-in intent opens the stand-in sign-in
 * screen (SignInHubActivity), and the account read back from its result carries an id token this
 * stand-in makes up. The app tells a cancelled sign-in by the activity's result code.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /**
     * Ignores the intent and always succeeds; the real method fails the task with ApiException
     * when sign-in was cancelled.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        byte[] token = new byte[96];
        new SecureRandom().nextBytes(token);
        return Tasks.forResult(new GoogleSignInAccount(
                Base64.encodeToString(token, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)));
    }
}
