package com.beldario.cityguides118.interfaces;

/**
 * Interface for update favorites in MarkersPresenter
 */
public interface OnMainPresenter {
    /**
     * goToMyLocation asks the presenter to move to the user's position after refreshing.
     */
    void refreshFavorites(boolean goToMyLocation);
}
