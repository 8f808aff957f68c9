/*
 * Shows a fixed three-row list of ways to pick one end of a route, each row an icon and a label
 * taken by position from two parallel static arrays. Nothing here handles clicks, so the row index
 * is the only thing tying a row to its action.
 */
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
 * The choices for one end of a route in the directions panel, in the order its click listener
 * reads them: 0 my location, 1 address search, 2 favourites.
 */
public class RouteInputAdapter extends RecyclerView.Adapter<RouteInputAdapter.ViewHolder> {

    /**
     * TEXTS and ICONS are parallel: index i of each belongs to the same row, so both must keep the
     * same length and order, or a row shows the wrong icon or binding throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] TEXTS = {R.string.route_input_my_location, R.string.route_input_search,
            R.string.default_favorite};
    private static final int[] ICONS = {R.drawable.ic_place_black_24dp, R.drawable.ic_explore_grey600_24dp,
            R.drawable.ic_star_black_24dp};

    private Context context;

    public RouteInputAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.route_input_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.icon.setImageResource(ICONS[position]);
        holder.text.setText(TEXTS[position]);
    }

    @Override
    public int getItemCount() {
        // The count follows TEXTS alone, which is why ICONS may not be shorter.
        return TEXTS.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView text;

        ViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.route_input_item_icon);
            text = (TextView) view.findViewById(R.id.route_input_item_text);
        }
    }
}
