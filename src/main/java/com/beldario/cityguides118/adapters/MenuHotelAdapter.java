/*
 * Feeds a RecyclerView of MenuCardHolder cards from a list of Hotel; entry 0 is a fixed card with
 * the home icon and the others show their icon URL. The list is kept as passed and cannot be
 * replaced.
 */
package com.beldario.cityguides118.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.beldario.cityguides118.R;
import com.evrotro.hotels.Hotel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Cards of the hotels block; row 0 is the card of the hotel search (a hotel named for it).
 */
public class MenuHotelAdapter extends RecyclerView.Adapter<MenuCardHolder> {
    private Context context;
    private ArrayList<Hotel> hotels;

    public MenuHotelAdapter(Context context, ArrayList<Hotel> hotels) {
        this.context = context;
        this.hotels = hotels;
    }

    @Override
    public MenuCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return MenuCardHolder.inflate(parent);
    }

    @Override
    public void onBindViewHolder(MenuCardHolder holder, int position) {
        // Entry 0 is read like any hotel for its name; only its picture is fixed.
        Hotel hotel = hotels.get(position);
        holder.title.setText(hotel.getName());
        if (position == 0) {
            holder.image.setImageResource(R.drawable.ic_home_grey600_24dp);
            return;
        }
        // An empty or missing icon URL falls back to the no-image icon.
        if (!TextUtils.isEmpty(hotel.getIconUrl())) {
            Picasso.with(context).load(hotel.getIconUrl()).placeholder(R.drawable.ic_noimage_small).into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.ic_noimage_small);
        }
    }

    @Override
    public int getItemCount() {
        // Has no null check, so the list must not be null.
        return hotels.size();
    }
}
