package com.beldario.cityguides118.interfaces;

/**
 * Interface for communication between markers lists fragment and activities
 */
public interface OnMarkerFragment {
    /**
     * Lets list fragments set the host's action bar title.
     */
    void setActionBarTitle(String title);
}
