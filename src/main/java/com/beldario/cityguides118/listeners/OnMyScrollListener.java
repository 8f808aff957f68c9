/*
 * Mirrors AbsListView's scroll callback plus a pushedDistance value, and adds a header-click
 * callback.
 */
package com.beldario.cityguides118.listeners;

import android.widget.AbsListView;

/**
 * Interface for pushing transparency toolbar event
 */
public interface OnMyScrollListener {
    void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pushedDistance);
    void onHeaderClick();
}
