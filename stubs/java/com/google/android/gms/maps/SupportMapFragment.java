/*
 * Stand-in for Google Maps' SupportMapFragment (com.google.android.gms:play-services-maps). Not the
 * real library, no key and no tiles: a support Fragment whose view draws its GoogleMap's state as
 * plain shapes — a plain ground, and a dot per marker placed around the camera target (Web Mercator
 * scale for the camera zoom). getMapAsync hands over the map on the main thread.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new MapShapesView(inflater.getContext(), map);
        return map.view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.view = null;
    }

    /**
     * Calls back on the next main-loop turn, from any calling thread and whether or not the view
     * exists yet; the real method must be called on the main thread and waits until its map is
     * ready.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    private static class MapShapesView extends View {

        private final GoogleMap map;
        private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapShapesView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            markerPaint.setColor(Color.rgb(0xDB, 0x44, 0x37));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
            float density = getResources().getDisplayMetrics().density;
            double worldSize = 256 * density * Math.pow(2, map.cameraZoom);
            float centreX = getWidth() / 2f;
            float centreY = getHeight() / 2f;
            for (MarkerOptions marker : map.markers) {
                LatLng position = marker.getPosition();
                float x = centreX + (float) ((position.longitude - map.cameraTarget.longitude) / 360 * worldSize);
                float y = centreY - (float) ((mercatorY(position.latitude) - mercatorY(map.cameraTarget.latitude))
                        / (2 * Math.PI) * worldSize);
                canvas.drawCircle(x, y, 6 * density, markerPaint);
            }
        }

        private static double mercatorY(double latitude) {
            return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
        }
    }
}
