/*
 * Feeds a RecyclerView of MenuCardHolder cards from a list of Restaurant. Entry 0 is a fixed card
 * with the place icon. Every other card loads a picture of the restaurant, from the device if the
 * file exists and otherwise from the server address. The list and appId are kept as passed.
 */
package com.beldario.cityguides118.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.activities.RestActivity;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.objects.Restaurant;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Cards of the restaurants block; row 0 is the card of all restaurants. A picture saved in the
 * region's pictures folder is shown before the one of the server.
 */
public class MenuRestaurantsAdapter extends RecyclerView.Adapter<MenuCardHolder> {
    private Context context;
    private ArrayList<Restaurant> restaurants;
    private String appId;

    public MenuRestaurantsAdapter(Context context, ArrayList<Restaurant> restaurants, String appId) {
        this.context = context;
        this.restaurants = restaurants;
        this.appId = appId;
    }

    @Override
    public MenuCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return MenuCardHolder.inflate(parent);
    }

    @Override
    public void onBindViewHolder(MenuCardHolder holder, int position) {
        Restaurant restaurant = restaurants.get(position);
        holder.title.setText(restaurant.getName());
        // Only the name of entry 0 is used, and its picture is fixed.
        if (position == 0) {
            holder.image.setImageResource(R.drawable.ic_place_black_24dp);
            return;
        }
        // The local file is rest_ followed by the server id, in the region's pictures folder under
        // the Zenrafen folder; this is the same file the restaurants list uses.
        File localFile = new File(new Helper(context).getZenrafenFolder() + "pics/" + appId + "/rest_" + restaurant.getServerId() + ".jpg");
        if (localFile.exists()) {
            Picasso.with(context).load(localFile).placeholder(R.drawable.ic_noimage_small).into(holder.image);
        } else {
            // The fallback URL is RestActivity.ICON_PREFIX, then appId, a slash and the server id
            // with .jpg, and the placeholder shows while it loads or if it fails.
            Picasso.with(context).load(RestActivity.ICON_PREFIX + appId + "/" + restaurant.getServerId() + ".jpg")
                    .placeholder(R.drawable.ic_noimage_small).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        // Has no null check, so the list passed in must not be null.
        return restaurants.size();
    }
}
