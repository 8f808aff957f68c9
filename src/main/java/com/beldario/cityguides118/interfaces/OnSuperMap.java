/*
 * Services the map activity offers to fragments: refreshing fragment groups chosen by three flags,
 * updating the offline map, opening a contact page from a key-value point, GPS permissions,
 * info-window state, map files and internet availability.
 */
package com.beldario.cityguides118.interfaces;

import java.io.File;
import java.util.HashMap;

/**
 * Interface for getting data from map activity
 */
public interface OnSuperMap {
    void refreshAllPossibleFragments(boolean getRecent, boolean getCategories, boolean getMarkers);

    void updateOfflineMap();

    void openContactPageActivity(HashMap<String, String> point);

    void hideInfoWindow();

    File getMapFile(String mapFileName);

    boolean requestGpsPermission();

    boolean checkGpsPermission();

    boolean isInfoWindowAdded();

    void checkDownloadButton();

    boolean isInternetAvailable();
}
