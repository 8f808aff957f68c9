/*
 * Base fragment that implements ScrollTabHolder and holds another ScrollTabHolder, given through
 * setScrollTabHolder, for subclasses to use.
 */
package com.evrotro.hotels.views;

import android.support.v4.app.Fragment;

public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

	/**
	 * Null until setScrollTabHolder is called.
	 */
	protected ScrollTabHolder mScrollTabHolder;

	public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
		mScrollTabHolder = scrollTabHolder;
	}

}
