/*
 * Single callback receiving a vertical scroll offset as scrollY.
 */
package com.beldario.cityguides118.listeners;

public interface GuideFragmentScrollListener {
    void onScroll(int scrollY);
}
