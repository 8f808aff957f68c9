package com.beldario.cityguides118.map_module;

/**
 * Map screen of one map's points, filtered by a text query and listed through a MarkersAdapter;
 * it loads its points in the background (SuperMapActivity.onCreate calls getAllMarkersAsync).
 */
public abstract class MapActivity extends SuperDirectionsActivity {
    public String textQuery;
    public MarkersAdapter markersAdapter;
}
