/*
 * Hides a switcher bar while the list scrolls down and brings it back when the list scrolls up.
 * onScroll compares the first visible index with the previous one. isShowBar records that the bar
 * has slid away, so each animation starts only once per change of direction.
 */
package com.beldario.cityguides118.map_module;

import android.widget.AbsListView;
import android.widget.LinearLayout;

public class ListViewListener implements AbsListView.OnScrollListener{
    private static final String TAG = "ListViewListener";
    private LinearLayout switcherLayout;
    private int lastScrollItem = 0;
    private boolean isShowBar = false;
    public ListViewListener(LinearLayout switcherLayout) {
        this.switcherLayout = switcherLayout;
    }
    void restoreSwitcherLayout(){
        isShowBar = false;
        slideToDown();
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // E.g. index 3 to 4 slides the bar up, 4 to 2 slides it down, and an unchanged index does
        // nothing.
        if (firstVisibleItem > lastScrollItem) {
            if (!isShowBar) {
                isShowBar = true;
                slideToUp();
            }
        } else if (firstVisibleItem < lastScrollItem) {
            if (isShowBar) {
                isShowBar = false;
                slideToDown();
            }
        }
        lastScrollItem = firstVisibleItem;
    }
    private void slideToUp() {
        // Moves the bar up by its own height over 250 ms.
        switcherLayout.animate().setDuration(250).translationY(-switcherLayout.getHeight());
    }
    private void slideToDown() {
        switcherLayout.animate().setDuration(250).translationY(0);
    }

}
