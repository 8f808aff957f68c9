/*
 * Builds the detail's map tab as a ListView with no rows: a placeholder header as tall as the
 * detail's header and tabs, then the hotel's name, address and a one-marker map. Scrolling is
 * reported to the OnMyScrollListener, if one is set, so that this tab scrolls in step with the
 * detail's other tabs. The arguments must carry name, address, latitude and longitude, and the
 * MapView's lifecycle calls are forwarded from the fragment's own.
 */
package com.evrotro.hotels.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotro.hotels.R;
import com.evrotro.hotels.views.OnMyScrollListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map tab of the hotel detail: the hotel's name, address and a map with its marker, under a
 * gap as tall as the detail's header and tabs.
 */
public class MapFragment extends Fragment implements AbsListView.OnScrollListener {

    OnMyScrollListener onMyScrollListener;
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ListView listView = new ListView(getActivity());

        // 40 dp converted to pixels plus the dp200 dimension, e.g. 40 dp at density 2 is 80 px, so
        // 80 px plus dp200's pixel size.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()) + (int) getResources().getDimension(R.dimen.dp200);

        View phView = inflater.inflate(R.layout.view_header_placeholder, listView, false);
        FrameLayout frameLayout = (FrameLayout) phView.findViewById(R.id.view_header_placeholder_fl);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        params.height = height;
        frameLayout.setLayoutParams(params);
        listView.addHeaderView(phView);

        // getArguments is used without a null check, so the fragment must be created with
        // arguments.
        final Bundle bundle = getArguments();
        View hotelView = inflater.inflate(R.layout.hotel_map_fragment, listView, false);
        ((TextView) hotelView.findViewById(R.id.hotel_map_fragment_name)).setText(bundle.getString("name"));
        ((TextView) hotelView.findViewById(R.id.hotel_map_fragment_address)).setText(bundle.getString("address"));

        mapView = (MapView) hotelView.findViewById(R.id.hotel_map_fragment_map);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Missing latitude or longitude read as 0.0, which puts the marker at 0,0.
                LatLng latLng = new LatLng(bundle.getDouble("latitude"), bundle.getDouble("longitude"));
                googleMap.addMarker(new MarkerOptions().position(latLng));
                // Zoom 15 shows the streets around the single marker.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }
        });
        listView.addHeaderView(hotelView);

        // no rows: the list only carries the two views above, so that they scroll like the other tabs
        listView.setAdapter(null);
        listView.setOnScrollListener(this);

        return listView;
    }

    public void setOnMyScrollListener(OnMyScrollListener onMyScrollListener) {

        this.onMyScrollListener = onMyScrollListener;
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

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (onMyScrollListener != null) {
            // The fifth argument is always 0 from this tab.
            onMyScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, 0);
        }
    }
}
