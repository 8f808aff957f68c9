package com.beldario.cityguides118.interfaces;

/**
 * Interface for communication between design fragments and map activity
 */
public interface OnDesign {
    void setToolbarTitle(String title);
    /**
     * Alpha is passed through as an int, as the scrolling fragments compute it.
     */
    void changeToolbarAlpha(int alpha);
}
