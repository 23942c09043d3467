/*
 * Stand-in for Google Sign-In's sign-in screen, SignInHubActivity (com.google.android.gms:
 * play-services-auth). Not the real library and no account picker: when it runs it finishes at once
 * with RESULT_OK, as a user who signed in.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
