/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment of Google Maps (play-services-maps
 * is served only for AndroidX, where this fragment extends the AndroidX Fragment): a support
 * library Fragment that shows an empty map view.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater.getContext());
    }
}
