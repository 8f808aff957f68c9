/*
 * Callbacks for reporting list scroll together with a page position, and for adjusting to a given
 * scroll height.
 */
package com.evrotro.hotels.views;

import android.widget.AbsListView;

public interface ScrollTabHolder {

	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount, int pagePosition);

	public void adjustScroll(int scrollHeight);

}
