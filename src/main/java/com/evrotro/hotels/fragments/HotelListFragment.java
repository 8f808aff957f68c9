/*
 * Shows the host activity's current hotels in a HotelListView. The adapter starts empty and
 * refresh fills it with a copy of the host's getData list, so the host must implement both
 * DbActivity.OnDbListener and FragmentHelperActivity.OnActionListener. The currency is kept in a
 * field, so a value set before the view exists is applied when the adapter is built.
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
import com.evrotro.hotels.adapters.HotelsAdapter;
import com.evrotro.hotels.views.HotelListView;

import java.util.ArrayList;

/**
 * The list tab of the hotel screen: the hotels in a HotelListView through HotelsAdapter.
 */
public class HotelListFragment extends Fragment {

    private HotelListView listView;
    private HotelsAdapter adapter;
    private String currency = "USD";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new HotelListView(getActivity());
        adapter = new HotelsAdapter(getActivity(), new ArrayList<Hotel>(), ((FragmentHelperActivity) getActivity()).getMainColor(),
                (FragmentHelperActivity.OnActionListener) getActivity(), listView);
        adapter.setCurrency(currency);
        listView.setAdapter(adapter);
        refresh();
        return listView;
    }

    /**
     * Shows the host's current hotels (the filtered ones once a filter is applied).
     */
    public void refresh() {
        // Before onCreateView there is no adapter, and the call does nothing.
        if (adapter != null) {
            // A copy is handed over, so the adapter never holds the host's own list.
            adapter.refreshListView(new ArrayList<>(((DbActivity.OnDbListener) getActivity()).getData()));
        }
    }

    public void setCurrency(String currency) {
        this.currency = currency;
        // With no adapter yet, only the field changes, and onCreateView applies it later.
        if (adapter != null) {
            adapter.setCurrency(currency);
            adapter.notifyDataSetChanged();
        }
    }

    public HotelListView getListView() {
        return listView;
    }
}
