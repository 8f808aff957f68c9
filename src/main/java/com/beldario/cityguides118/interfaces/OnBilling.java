/*
 * Callback contract for hiding the drawer's buy entry and closing ads.
 */
package com.beldario.cityguides118.interfaces;

public interface OnBilling {
    void hideBuyFromDrawer();

    void closeAds();
}
