/*
 * Stand-in for Google Play services' FusedLocationProviderApi (com.google.android.gms:
 * play-services-location). Not the real library: see LocationServices.FusedLocationApi.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    /**
     * Has only getLastLocation; the real interface also requests location updates.
     */
    Location getLastLocation(GoogleApiClient client);
}
