package com.beldario.cityguides118.interfaces;

import com.beldario.cityguides118.objects.Attraction;

/**
 * Interface for communication between attraction fragment and activities
 */
public interface OnAttractionControl {
    /**
     * Implemented by activities that show the detail screen for an attraction.
     */
    void openDetailAttraction(Attraction attraction);
}
