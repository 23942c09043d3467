/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms:play-services-base).
 * Not the real library: the SUCCESS code, and the type of a failed connection's result (the stand-in
 * client never fails to connect).
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
