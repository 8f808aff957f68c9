package com.evrotro.hotels.activities;

import com.evrotro.hotels.Hotel;
import com.evrotro.hotels.fragments.FilterFragment;
import com.evrotro.hotels.interfaces.OnDetailHotelListener;

import java.util.ArrayList;

/**
 * The hotel screen: list, map and filter of the region's hotels, the detail of one, and the
 * search by city and dates. The app's subclass sets appId and singleApp before onCreate.
 */
public class HotelsMapActivity extends DbActivity implements DbActivity.OnDbListener,
        FragmentHelperActivity.OnActionListener, OnDetailHotelListener {

    protected String appId = "";
    protected boolean singleApp;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSingleApp(boolean singleApp) {
        this.singleApp = singleApp;
    }

    /**
     * The hotels the tabs show: the filtered ones once a filter is applied.
     */
    @Override
    public ArrayList<Hotel> getData() {
        return FilterFragment.isFilterApplied ? filteredHotels : originalHotels;
    }

    @Override
    public void hideSwitcher() {
        throw new UnsupportedOperationException(); // placeholder: job 18
    }

    @Override
    public void hideActionBar() {
        throw new UnsupportedOperationException(); // placeholder: job 18
    }

    @Override
    public void hideListHeader() {
        throw new UnsupportedOperationException(); // placeholder: job 18
    }

    @Override
    public void onHotelClick(Hotel hotel, boolean isFromGoogleMap) {
        throw new UnsupportedOperationException(); // placeholder: job 18
    }

    @Override
    public void closeHotelDetailFragment() {
        throw new UnsupportedOperationException(); // placeholder: job 18
    }

    @Override
    public void startNewSearch() {
        throw new UnsupportedOperationException(); // placeholder: job 18
    }
}
