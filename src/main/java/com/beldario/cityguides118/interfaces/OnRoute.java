package com.beldario.cityguides118.interfaces;

import com.beldario.cityguides118.objects.RouteItem;

import java.util.ArrayList;

/**
 * Interface for notification about updates route items
 */
public interface OnRoute {
    void updateAdapter();
    /**
     * Replaces the route list held by the receiver; updateAdapter then redraws it.
     */
    void setRouteItems(ArrayList<RouteItem> routeItems);
}
