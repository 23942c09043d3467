/*
 * Stand-in for the Facebook SDK's login screen, FacebookActivity (com.facebook.android:
 * facebook-common). Not the real library and no Facebook account: when it runs it finishes at once
 * with RESULT_OK, as a user who logged in.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
