/*
 * Shows the fixed cards of the map block from two parallel resource tables. isMetro decides, when
 * the adapter is built, whether the fourth card appears.
 */
package com.beldario.cityguides118.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.beldario.cityguides118.R;

/**
 * Fixed cards of the map block: offline map, directions, search and, when the region has one, the
 * metro map.
 */
public class MenuMapAdapter extends RecyclerView.Adapter<MenuCardHolder> {
    /**
     * TITLES and ICONS pair up by index, and the metro entry must stay last so that dropping it
     * only shortens the count.
     */
    private static final int[] TITLES = {R.string.map_offline_map, R.string.routing_get_directions, R.string.menu_search, R.string.metro};
    private static final int[] ICONS = {R.drawable.ic_map_grey600_24dp, R.drawable.ic_explore_grey600_24dp, R.drawable.ic_search_grey600_24dp, R.drawable.ic_directions_subway_grey600_24dp};

    private Context context;
    private boolean isMetro;

    public MenuMapAdapter(Context context, boolean isMetro) {
        this.context = context;
        this.isMetro = isMetro;
    }

    @Override
    public MenuCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return MenuCardHolder.inflate(parent);
    }

    @Override
    public void onBindViewHolder(MenuCardHolder holder, int position) {
        holder.title.setText(TITLES[position]);
        holder.image.setImageResource(ICONS[position]);
    }

    @Override
    public int getItemCount() {
        // Without a metro, only indices 0 to 2 are bound, so the metro entry at index 3 is never
        // read.
        return isMetro ? 4 : 3;
    }
}
