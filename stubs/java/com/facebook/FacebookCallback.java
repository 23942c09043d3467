/*
 * Stand-in for the Facebook SDK's FacebookCallback (com.facebook.android:facebook-core). Not the
 * real library: how a login ends, as the LoginManager stand-in reports it.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
