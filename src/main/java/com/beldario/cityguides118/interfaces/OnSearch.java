/*
 * Callbacks through which search fragments query and steer their host: whether search is closed,
 * adapter reset, loader visibility, address searches, empty results, refreshes, analytics events,
 * saving a point, and a temporary query string read back through getTempQuery.
 */
package com.beldario.cityguides118.interfaces;

/**
 * Interface for getting data from search fragment
 */
public interface OnSearch {
    boolean isSearchClosed();

    void setAdapter();

    void checkNoQueryType();

    void setLoaderVisibility(int visibility);

    void setGetMarkersFromSearch(boolean getMarkersFromSearch);

    void searchByAddress(String address);

    void showNoResults();

    void refreshAllPossibleFragments();

    void searchPressFromKeyboard();

    String savePointInUserDb(String value, String s, String s1, String s2, String s3);

    void sendEvent(String category, String action, String label);

    void setTempQuery(String query);

    String getTempQuery();
}
