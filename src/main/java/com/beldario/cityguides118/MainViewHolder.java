/*
 * Holds the main screen's container, refresh layout and coordinator layout for MainMenuHelper,
 * which adds cards to buttonsContainer and anchors snackbars on cl.
 */
package com.beldario.cityguides118;

import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.LinearLayout;

import com.beldario.cityguides118.views.MenuAttractionsView;
import com.beldario.cityguides118.views.NewMenuAttrView;

public class MainViewHolder {

    public LinearLayout buttonsContainer;
    public SwipeRefreshLayout refreshLayout;
	/**
	 * Both attraction cards stay null until buildMenu registers them, so code that reads them
	 * checks for null before showing them.
	 */
	@Nullable
	public NewMenuAttrView newMenuAttrView = null;
    @Nullable
    public MenuAttractionsView menuAttractionsView = null;
    public CoordinatorLayout cl;

    public MainViewHolder(LinearLayout buttonsContainer, SwipeRefreshLayout refreshLayout, CoordinatorLayout cl){
        this.buttonsContainer = buttonsContainer;
        this.refreshLayout = refreshLayout;
        this.cl = cl;
    }

    public void setMenuAttractionsView(@Nullable MenuAttractionsView menuAttractionsView) {
        this.menuAttractionsView = menuAttractionsView;
    }

    public void setNewMenuAttrView(@Nullable NewMenuAttrView newMenuAttrView) {
        this.newMenuAttrView = newMenuAttrView;
    }
}
