/*
 * Feeds a RecyclerView of MenuCardHolder cards from a ZimMenu array, one card per section with its
 * title and the same info icon. setGuideMenus swaps the array.
 */
package com.beldario.cityguides118.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.beldario.cityguides118.R;
import com.zenrafen.zim.objects.ZimMenu;

/**
 * Cards of the guide block, one a section of the offline guide.
 */
public class MenuGuideAdapter extends RecyclerView.Adapter<MenuCardHolder> {
    private ZimMenu[] zimMenus;

    public MenuGuideAdapter(ZimMenu[] zimMenus) {
        this.zimMenus = zimMenus;
    }

    /**
     * Swaps the array without notifying the view.
     */
    public void setGuideMenus(ZimMenu[] zimMenus) {
        this.zimMenus = zimMenus;
    }

    @Override
    public MenuCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return MenuCardHolder.inflate(parent);
    }

    @Override
    public void onBindViewHolder(MenuCardHolder holder, int position) {
        holder.title.setText(zimMenus[position].getTitle());
        holder.image.setImageResource(R.drawable.ic_info_grey600_24dp);
    }

    @Override
    public int getItemCount() {
        // Has no null check, so the array must be set before the RecyclerView asks for its count.
        return zimMenus.length;
    }
}
