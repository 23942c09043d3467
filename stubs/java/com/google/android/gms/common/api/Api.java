/*
 * Stand-in for Google Play services' Api (com.google.android.gms:play-services-base). Not the real
 * library: the token naming a service that GoogleApiClient.Builder.addApi takes.
 */
package com.google.android.gms.common.api;

public final class Api {

    public Api() {
    }
}
