package com.evrotro.hotels.fragments;

import android.support.v4.app.Fragment;

/**
 * The map tab of the hotel screen: a marker per hotel, with HotelInfoWindowAdapter.
 */
public class HotelMapFragment extends Fragment {

    public void setCurrency(String currency) {
        throw new UnsupportedOperationException(); // placeholder: job 18
    }
}
