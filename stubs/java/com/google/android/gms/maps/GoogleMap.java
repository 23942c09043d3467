/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms:play-services-maps). Not the real
 * library and no map tiles: it keeps the markers and the camera target and zoom, and SupportMapFragment's
 * view draws them as plain shapes (a dot per marker around the camera target).
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    LatLng cameraTarget = new LatLng(0, 0);
    float cameraZoom = 2;
    View view;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        redraw();
        return new Marker(options);
    }

    /**
     * The zoom is stored as given, where the real map clamps it between its minimum and maximum
     * zoom levels.
     */
    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        redraw();
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }
}
