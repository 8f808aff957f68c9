/*
 * Callback for list scroll events that also carry a header height, plus a header tap.
 */
package com.evrotro.hotels.views;

import android.widget.AbsListView;

public interface OnMyScrollListener {

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int headerHeight);

	public void onHeaderClick();

}
