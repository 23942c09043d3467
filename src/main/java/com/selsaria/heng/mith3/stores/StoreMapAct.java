/*
 * onCreate only wires the back button and asks the map fragment for its map; markers and camera
 * are set up in onMapReady, once the map exists. No store data is loaded here: the screen reads
 * StoreListAct's static list and the latitude and longitude saved in preferences, so the map shows
 * whatever those held when it became ready.
 */
package com.selsaria.heng.mith3.stores;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.SimpleUtil;

import java.util.Map;

/**
 * Map of the stores StoreListAct loaded (its static mStoreList), one marker per store, with the
 * camera on the location StoreListAct saved.
 */
public class StoreMapAct extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Zoom level handed to newLatLngZoom when the camera moves to the saved location.
     */
    private static final float ZOOM = 13;

    ImageView btnBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_map);

        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously through onMapReady on the main thread; nothing touches it
        // before then.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Read once, when the map is ready; stores added to the list later get no marker until the
        // screen is opened again.
        for (Object item : StoreListAct.mStoreList) {
            Map<String, Object> map = (Map) item;
            // Lat and Lng are held as text in each store map and parsed here, so "25.03" becomes
            // 25.03.
            LatLng position = new LatLng(Double.parseDouble(SimpleUtil.getString(map, "Lat")),
                    Double.parseDouble(SimpleUtil.getString(map, "Lng")));
            // BranchName becomes the marker title, shown when the marker is tapped.
            googleMap.addMarker(new MarkerOptions().position(position).title(SimpleUtil.getString(map, "BranchName")));
        }

        // The location is saved once StoreListAct has one; until then the camera stays where it is.
        String lat = AppUtils.getSP(this, AppUtils.LATITUDE);
        String lng = AppUtils.getSP(this, AppUtils.LONGITUDE);
        if (lat.length() > 0 && lng.length() > 0) {
            // Both values were saved as strings, so they are parsed back to doubles before the
            // camera moves.
            LatLng here = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(here, ZOOM));
        }
    }
}
