package com.evrotro.hotels.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evrotro.hotels.Hotel;
import com.evrotro.hotels.R;
import com.evrotro.hotels.fragments.FilterFragment;
import com.evrotro.hotels.fragments.HotelListFragment;
import com.evrotro.hotels.fragments.HotelMapFragment;

import java.util.ArrayList;

/**
 * Holds the hotels and the fragments of the three tabs, and switches between them.
 */
public abstract class FragmentHelperActivity extends DesignActivity {

    /**
     * What the list rows and the filter ask of the hotel screen.
     */
    public interface OnActionListener {
        void hideSwitcher();

        void hideActionBar();

        void hideListHeader();

        void onHotelClick(Hotel hotel, boolean isFromGoogleMap);

        void refreshAllPossibleFragments();

        void openList();
    }

    protected HotelListFragment mapListViewFragment;
    protected HotelMapFragment myMapFragment;
    protected FilterFragment filterFragment;

    protected ArrayList<Hotel> originalHotels = new ArrayList<>();
    protected ArrayList<Hotel> filteredHotels = new ArrayList<>();
    protected int absoluteMinPrice, absoluteMaxPrice;
    /** The currency the prices are shown in. */
    protected String currency = "USD";

    public int getMainColor() {
        return titleColor;
    }

    /**
     * Shows the current hotels in whichever tab fragments are attached.
     */
    public void refreshAllPossibleFragments() {
        if (mapListViewFragment != null && mapListViewFragment.isAdded()) {
            mapListViewFragment.refresh();
        }
        if (myMapFragment != null && myMapFragment.isAdded()) {
            myMapFragment.refresh();
        }
        if (filterFragment != null && filterFragment.isAdded() && filterFragment.getView() != null) {
            filterFragment.addRangeBar(absoluteMinPrice, absoluteMaxPrice);
        }
    }

    /**
     * Shows the map or the filter tab, as mapTrigger says.
     */
    @Override
    protected void replaceFragment() {
        if (mapTrigger.equals("online_map")) {
            if (myMapFragment == null) {
                myMapFragment = new HotelMapFragment();
            }
            showTab(myMapFragment);
            allocateMapButton();
        } else {
            if (filterFragment == null) {
                filterFragment = new FilterFragment();
            }
            showTab(filterFragment);
            allocateOfflineMapButton();
            filterFragment.addRangeBar(absoluteMinPrice, absoluteMaxPrice);
        }
    }

    @Override
    public void openList() {
        mapTrigger = "list";
        if (mapListViewFragment == null) {
            mapListViewFragment = new HotelListFragment();
        }
        showTab(mapListViewFragment);
        allocateListButton();
        mapListViewFragment.refresh();
    }

    /**
     * Adds the tab's fragment once, shows it and hides the other tabs; an open page over the tabs
     * is closed first.
     */
    private void showTab(Fragment tab) {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment other : new Fragment[]{mapListViewFragment, myMapFragment, filterFragment}) {
            if (other != null && other != tab && other.isAdded()) {
                transaction.hide(other);
            }
        }
        if (tab.isAdded()) {
            transaction.show(tab);
        } else {
            transaction.add(R.id.hotel_super_content, tab);
        }
        transaction.commitNow();
    }
}
