package com.beldario.cityguides118.interfaces;

import com.beldario.cityguides118.objects.Restaurant;

/**
 * Interface for communication between restaurant fragment and activities
 */
 public interface OnRestaurantControl {
    /**
     * fromList and isNearby tell the host where the detail was opened from.
     */
    void openDetailRestaurant(Restaurant restaurant, boolean fromList, boolean isNearby);
}
