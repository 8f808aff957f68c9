package com.evrotro.hotels.fragments;

import android.support.v4.app.Fragment;

/**
 * The list tab of the hotel screen: the hotels in a HotelListView through HotelsAdapter.
 */
public class HotelListFragment extends Fragment {

    public void setCurrency(String currency) {
        throw new UnsupportedOperationException(); // placeholder: job 18
    }
}
