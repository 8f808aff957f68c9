/*
 * Callbacks for switching the toolbar icon, showing or hiding top circles with optional animation,
 * tourist mode with a message, route info, the catalog, the toolbar menu, and closing search.
 */
package com.beldario.cityguides118.interfaces;

/**
 * Interface for communication between SearchOnMapToolbarFragment and ToolbarFragment
 */
public interface OnToolbarSearch {
    void setArrowIconToBar();
    void setDefIconToBar();

    void searchFinished();

    void showTopCircles(boolean animate);
    void hideTopCircles(boolean animate);

    void closeSearchView();

    void showTouristMode(String message);
    void hideTouristMode();

    void showRouteInfo();

    void showCatalog(boolean show);

    void setToolbarMenuVisibility(boolean show);
}
