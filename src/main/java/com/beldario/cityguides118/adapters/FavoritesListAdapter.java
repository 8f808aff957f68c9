/*
 * Adapts an ArrayList of Favorite to a ListView with the platform's one-line layout, one name per
 * row. It keeps the list it is given, not a copy.
 */
package com.beldario.cityguides118.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.cityguides118.objects.Favorite;

import java.util.ArrayList;

/**
 * Rows of the favourites list, one name a row, in the order of the list.
 */
public class FavoritesListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Favorite> favorites;

    public FavoritesListAdapter(Context context, ArrayList<Favorite> favorites) {
        this.context = context;
        this.favorites = favorites;
    }

    @Override
    public int getCount() {
        // There is no null check here, unlike GuideAdapter, so the list passed in must not be
        // null.
        return favorites.size();
    }

    @Override
    public Object getItem(int position) {
        return favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated only when no recycled row is given; text1 of the platform layout holds the
            // name.
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(favorites.get(position).getName());
        return view;
    }
}
