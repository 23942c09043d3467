/*
 * Stand-in for the Facebook SDK's AccessToken (com.facebook.android:facebook-core). Not the real
 * library: the login's token, known by the user id the LoginManager stand-in made up.
 */
package com.facebook;

public final class AccessToken {

    private final String userId;

    /**
     * Takes only a user id; the real constructor also needs the token string and the app id.
     */
    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
