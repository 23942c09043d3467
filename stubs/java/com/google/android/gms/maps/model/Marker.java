/*
 * Stand-in for Google Maps' Marker (com.google.android.gms:play-services-maps). Not the real library:
 * the handle GoogleMap.addMarker returns for a marker it placed.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
