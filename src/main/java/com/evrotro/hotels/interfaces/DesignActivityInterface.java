/*
 * Callbacks for setting the toolbar title and changing its alpha from a scroll offset.
 */
package com.evrotro.hotels.interfaces;

public interface DesignActivityInterface {

    public void setToolbarTitle(String title);

    public void changeToolbarAlpha(int scrollY);
}
