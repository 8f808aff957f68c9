/*
 * Callbacks for closing the hotel detail fragment or starting a new search.
 */
package com.evrotro.hotels.interfaces;

public interface OnDetailHotelListener {
    void closeHotelDetailFragment();

    void startNewSearch();
}
