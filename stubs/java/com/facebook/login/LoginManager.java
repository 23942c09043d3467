/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.android:facebook-login). Not the real
 * library, no app id and no server: logInWithReadPermissions opens the stand-in login screen
 * (FacebookActivity) for a result; through the CallbackManager, RESULT_OK becomes onSuccess with a
 * local user whose id this stand-in makes up, any other result onCancel. The logged-in token is kept
 * until logOut.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.security.SecureRandom;
import java.util.Collection;

public class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 0xface;

    private static LoginManager instance;

    private AccessToken currentAccessToken;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The permissions are ignored; the real manager sends them with the login request.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    currentAccessToken = new AccessToken(newUserId());
                    callback.onSuccess(new LoginResult(currentAccessToken));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void logOut() {
        currentAccessToken = null;
    }

    /**
     * Gives a random 16-digit id from 1000000000000000 to 9999999999999999, where the real one is
     * the user's Facebook id.
     */
    private static String newUserId() {
        long number = (new SecureRandom().nextLong() & Long.MAX_VALUE) % 9000000000000000L;
        return String.valueOf(1000000000000000L + number);
    }
}
