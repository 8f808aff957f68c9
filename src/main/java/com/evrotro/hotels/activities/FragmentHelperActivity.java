package com.evrotro.hotels.activities;

import com.evrotro.hotels.Hotel;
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

    protected ArrayList<Hotel> originalHotels = new ArrayList<>();
    protected ArrayList<Hotel> filteredHotels = new ArrayList<>();
    protected int absoluteMinPrice, absoluteMaxPrice;

    /**
     * Shows the current hotels in whichever tab fragments are attached.
     */
    public void refreshAllPossibleFragments() {
        throw new UnsupportedOperationException(); // placeholder: job 18
    }

    /**
     * Shows the map or the filter tab, as mapTrigger says.
     */
    @Override
    protected void replaceFragment() {
        throw new UnsupportedOperationException(); // placeholder: job 18
    }

    @Override
    public void openList() {
        throw new UnsupportedOperationException(); // placeholder: job 18
    }
}
