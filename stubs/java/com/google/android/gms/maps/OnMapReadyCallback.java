/*
 * Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms:play-services-maps). Not the
 * real library: what SupportMapFragment.getMapAsync calls with the map.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
