/*
 * Receives long-click map coordinates so a marker can be created there.
 */
package com.beldario.cityguides118.interfaces;

import org.mapsforge.core.model.LatLong;

public interface OnLongClickHelper {
    void createMarkerByLongClick(LatLong coordinates);
}
