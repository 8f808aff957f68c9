package com.beldario.cityguides118.interfaces;

/**
 * Interface for communication between SuperMapToolbar and DirectionsFragments
 */
public interface OnSuperMapToolbar {
    void showToolbar();

    void hideToolbar();

    /**
     * Sizes in pixels, for laying out the directions panels under the bars.
     */
    int getToolbarHeight();

    int getStatusBarHeight();
}
