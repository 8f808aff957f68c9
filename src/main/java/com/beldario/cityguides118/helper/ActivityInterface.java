package com.beldario.cityguides118.helper;

/**
 * A map screen: it shows the view its trigger names and loads its points' JSON.
 */
public interface ActivityInterface {
    void replaceFragment();

    void downloadJSON();
}
