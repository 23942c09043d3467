/*
 * Stand-in for Google Maps' MarkerOptions (com.google.android.gms:play-services-maps). Not the real
 * library: a marker's position and title, as GoogleMap.addMarker takes them.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * Kept but never drawn or read back; the real class has getTitle.
     */
    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
