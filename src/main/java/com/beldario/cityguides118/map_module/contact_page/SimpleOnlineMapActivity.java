/*
 * Places the point from the intent's "latitude" and "longitude" extras as a marker on a Google
 * MapView once the map is ready asynchronously, and titles the action bar with the "name" extra.
 * The MapView receives the activity's lifecycle calls (create, resume, pause, destroy) so it can
 * run its own rendering.
 */
package com.beldario.cityguides118.map_module.contact_page;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.beldario.cityguides118.helper.SubActivity;
import com.beldario.cityguides118.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows a single point from the intent extras (latitude, longitude, name) on the online map,
 * centred on it; the online twin of SimpleOfflineMapActivity.
 */
public class SimpleOnlineMapActivity extends SubActivity {
    private MapView mapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_online_map);

        // A missing extra reads as 0, so without coordinates the marker lands at latitude 0,
        // longitude 0.
        final LatLng point = new LatLng(getIntent().getDoubleExtra("latitude", 0),
                getIntent().getDoubleExtra("longitude", 0));
        mapView = (MapView) findViewById(R.id.simple_online_map_view);
        // The saved state is handed on so the MapView can restore its own camera.
        mapView.onCreate(savedInstanceState);
        // The map arrives later through this callback, which is why the point is final and
        // captured.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.addMarker(new MarkerOptions().position(point));
                // Zoom 15 centres the camera on the point at roughly street level.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // The MapView is paused before the activity and resumed after it, mirroring onResume's
        // order.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void setBarParams() {
        ActionBar actionBar = getSupportActionBar();
        // With no action bar there is nothing to style.
        if (actionBar == null)
            return;

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(titleColor));
        actionBar.setTitle(getIntent().getStringExtra("name"));
        actionBar.setElevation(0);
    }

    @Override
    public void setTag() {
        TAG = "SimpleOnlineMapActivity";
    }
}
