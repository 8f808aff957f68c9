/*
 * Shows the host's current hotels as markers on a map and opens a hotel's detail through the
 * host's onHotelClick when its info window is tapped. The markers map is shared with
 * HotelInfoWindowAdapter, which uses it to find the hotel behind a marker. refresh does nothing
 * until the map is ready, so onMapReady calls it once, and the host calls it after each load. The
 * MapView's lifecycle calls are forwarded as MapView requires.
 */
package com.evrotro.hotels.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrotro.hotels.Hotel;
import com.evrotro.hotels.activities.DbActivity;
import com.evrotro.hotels.activities.FragmentHelperActivity;
import com.evrotro.hotels.adapters.HotelInfoWindowAdapter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

/**
 * The map tab of the hotel screen: a marker per hotel, with HotelInfoWindowAdapter; a tap on an
 * info window opens that hotel.
 */
public class HotelMapFragment extends Fragment {

    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * Filled by refresh and read by the info window adapter and the click listener; it is cleared
     * and refilled in place, so both keep seeing the same map.
     */
    private final HashMap<Marker, Hotel> markers = new HashMap<>();
    private HotelInfoWindowAdapter infoWindowAdapter;
    private String currency = "USD";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(getActivity());
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                // The adapter is built only once the map exists, so a currency set earlier is read
                // from the field here.
                infoWindowAdapter = new HotelInfoWindowAdapter(getActivity(), markers);
                infoWindowAdapter.setCurrency(currency);
                googleMap.setInfoWindowAdapter(infoWindowAdapter);
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        ((FragmentHelperActivity.OnActionListener) getActivity()).onHotelClick(markers.get(marker), true);
                    }
                });
                // Draws any hotels already loaded before the map became ready.
                refresh();
            }
        });
        return mapView;
    }

    /**
     * Puts a marker on each of the host's current hotels and centres the camera on them.
     */
    public void refresh() {
        // Calls before the map is ready, or after the fragment has left its activity, are ignored.
        if (googleMap == null || getActivity() == null) {
            return;
        }
        // Both the map's markers and the lookup are cleared, so no stale marker points to a hotel
        // from the previous load.
        googleMap.clear();
        markers.clear();
        double lat = 0, lng = 0;
        for (Hotel hotel : ((DbActivity.OnDbListener) getActivity()).getData()) {
            markers.put(googleMap.addMarker(new MarkerOptions().position(new LatLng(hotel.getLatitude(), hotel.getLongitude()))), hotel);
            lat += hotel.getLatitude();
            lng += hotel.getLongitude();
        }
        if (!markers.isEmpty()) {
            // The camera centres on the plain average of the positions at zoom 13. For hotels at
            // 10,20 and 12,22 that is 11,21, and with no hotels the camera stays where it is.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat / markers.size(), lng / markers.size()), 13));
        }
    }

    public void setCurrency(String currency) {
        this.currency = currency;
        if (infoWindowAdapter != null) {
            infoWindowAdapter.setCurrency(currency);
        }
    }

    public GoogleMap getMap() {
        return googleMap;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }
}
