/*
 * Feeds a RecyclerView of MenuCardHolder cards from a list of Favorite. Entry 0 gets the
 * favourites icon and the others their icon URL, with a star when there is none. A null list shows
 * no cards until setFavorites supplies one.
 */
package com.beldario.cityguides118.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.objects.Favorite;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Cards of the favourites block; row 0 is the card of the whole list. The list is null until the
 * favourites are loaded.
 */
public class MenuFavoritesAdapter extends RecyclerView.Adapter<MenuCardHolder> {
    private Context context;
    private ArrayList<Favorite> favorites;

    public MenuFavoritesAdapter(Context context, ArrayList<Favorite> favorites) {
        this.context = context;
        this.favorites = favorites;
    }

    /**
     * Does not notify; the caller must ask the RecyclerView to redraw.
     */
    public void setFavorites(ArrayList<Favorite> favorites) {
        this.favorites = favorites;
    }

    @Override
    public MenuCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return MenuCardHolder.inflate(parent);
    }

    @Override
    public void onBindViewHolder(MenuCardHolder holder, int position) {
        // Only reached when getItemCount is above zero, so the list is not null here.
        Favorite favorite = favorites.get(position);
        holder.title.setText(favorite.getName());
        // Entry 0 stands for the whole list and skips the picture lookup.
        if (position == 0) {
            holder.image.setImageResource(R.drawable.ic_favorite_grey600_24dp);
            return;
        }
        // An empty or missing icon URL gets the star icon; for example, a favourite with no
        // picture shows a grey star.
        if (!TextUtils.isEmpty(favorite.getIconUrl())) {
            Picasso.with(context).load(favorite.getIconUrl()).placeholder(R.drawable.ic_noimage_small).into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.ic_star_grey600_24dp);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero cards, before the favourites have loaded.
        return favorites == null ? 0 : favorites.size();
    }
}
