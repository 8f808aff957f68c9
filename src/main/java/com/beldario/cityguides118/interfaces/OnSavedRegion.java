package com.beldario.cityguides118.interfaces;

/**
 * Interface for communication between saved region fragment and activities
 */
public interface OnSavedRegion {
    void openId(String id);
    /**
     * Receives the id of the region whose data is to be removed.
     */
    void removeAppData(String currentId);
}
