package com.beldario.cityguides118.activities;

import android.location.Location;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;

import com.beldario.cityguides118.adapters.AttractionsAdapter;
import com.beldario.cityguides118.map_module.CircleSmallView;
import com.beldario.cityguides118.map_module.CircleView;
import com.beldario.cityguides118.map_module.SuperMapActivity;
import com.google.android.gms.maps.GoogleMap;

import java.util.HashMap;

/**
 * The attractions ("catIds" categories, or all) on the map and in a list, under "title".
 */
public class AttractionsActivity extends SuperMapActivity {
    public String textQuery = null;
    public AttractionsAdapter attractionsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException(); // placeholder: job 9
    }

    @Override
    protected SparseArray<HashMap<String, String>> getAllMarkers() {
        throw new UnsupportedOperationException(); // placeholder: job 9
    }

    @Override
    protected void getAllMarkersAsync() {
        throw new UnsupportedOperationException(); // placeholder: job 9
    }

    @Override
    protected BaseAdapter getMarkersAdapter() {
        throw new UnsupportedOperationException(); // placeholder: job 9
    }

    @Override
    public void hideInfoWindow() {
        throw new UnsupportedOperationException(); // placeholder: job 9
    }

    @Override
    public boolean isInfoWindowAdded() {
        throw new UnsupportedOperationException(); // placeholder: job 9
    }

    @Override
    protected void setMyAdapter(Location location, CircleView circleView, CircleSmallView circleSmallView) {
        throw new UnsupportedOperationException(); // placeholder: job 9
    }

    @Override
    protected void showInfoWindow(HashMap<String, String> hashMap, View view, GoogleMap googleMap) {
        throw new UnsupportedOperationException(); // placeholder: job 9
    }

    @Override
    public void setTag() {
        throw new UnsupportedOperationException(); // placeholder: job 9
    }

    @Override
    public void setBarParams() {
        throw new UnsupportedOperationException(); // placeholder: job 9
    }
}
