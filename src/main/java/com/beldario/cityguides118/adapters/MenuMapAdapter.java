package com.beldario.cityguides118.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.cityguides118.R;

/**
 * Fixed cards of the map block: offline map, directions, search and, when the region has one, the
 * metro map.
 */
public class MenuMapAdapter extends RecyclerView.Adapter<MenuMapAdapter.ViewHolder> {
    private static final int[] TITLES = {R.string.map_offline_map, R.string.routing_get_directions, R.string.menu_search, R.string.metro};
    private static final int[] ICONS = {R.drawable.ic_map_grey600_24dp, R.drawable.ic_explore_grey600_24dp, R.drawable.ic_search_grey600_24dp, R.drawable.ic_directions_subway_grey600_24dp};

    private Context context;
    private boolean isMetro;

    public MenuMapAdapter(Context context, boolean isMetro) {
        this.context = context;
        this.isMetro = isMetro;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.menu_adapter_item_image);
            title = (TextView) view.findViewById(R.id.menu_adapter_item_title);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.menu_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(TITLES[position]);
        holder.image.setImageResource(ICONS[position]);
    }

    @Override
    public int getItemCount() {
        return isMetro ? 4 : 3;
    }
}
