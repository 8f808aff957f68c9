package com.beldario.cityguides118.interfaces;

/**
 * Interface for communication between AppBasePopUpFragment and activities
 */
public interface OnPopUp {
    /**
     * changeIcon tells the host whether to reset its toolbar icon on close.
     */
    void closePopUpFragment(boolean changeIcon);
    void closeFragment();
}
