/*
 * Callback for loading or deleting a saved region by its id.
 */
package com.beldario.mapbinder;

public interface OnSavedRegion {
    void loadNewCity(String appId, String countryName);
    void removeAppData(String appId);
}
