/*
 * Callbacks for route info, a loader, an indexed circle and distance text.
 */
package com.beldario.cityguides118.interfaces;

public interface OnDirectionsForge {
    void showRouteInfo();

    void hideRouteInfo();

    void showBigCircle(int index);

    void showRouteLoader();

    void setRouteDistance(String distance);
}
