package com.beldario.cityguides118.interfaces;

import com.beldario.cityguides118.objects.Marker;

/**
 * Interface for communication between marker detail fragment and activities
 */
public interface OnMarkerControl {
    void openDetailMarker(Marker marker);
    /**
     * Called by the detail fragment to close itself.
     */
    void closeMarkerDetailFragment();
}
