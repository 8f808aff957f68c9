/*
 * Declares callbacks through which direction screens ask their host to load start or end history,
 * open search or favorites for either end, set end-route data, toggle my-location, and open, close
 * or adjust the directions view.
 */
package com.beldario.cityguides118.interfaces;

public interface OnDirections {
    void loadStartHistory();

    void loadEndHistory();

    boolean clickAtGenerateButton();

    void clickAtEndButton();

    void clickAtStartButton();

    void setNewDataToEndRoute(double lat, double lon, String name);

    void openSearchActivity(boolean isForStart);

    void openFavorites(boolean isForStart);

    void rotateDirection();

    void openDirectionFragment(boolean isMyLocation);

    void closeDirectionFragment();

    void setMyLocation(boolean myLocation);

    void showCircles();

    void hideCircles();
}
