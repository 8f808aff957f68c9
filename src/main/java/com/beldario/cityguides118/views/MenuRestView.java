/*
 * Builds the restaurants block of the main menu: getView inflates the shared menu_recycler layout,
 * shows the title as a button, hides the overflow icon and fills a RecyclerView with a
 * MenuRestaurantsAdapter over the given list. Taps are passed to the hosting context through
 * OnMainListener, which the constructor requires. The title and the first row open the full
 * restaurant list, and other rows open a single restaurant. A gallery menu item is also handled.
 */
package com.beldario.cityguides118.views;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.adapters.MenuRestaurantsAdapter;
import com.beldario.cityguides118.interfaces.OnMainListener;
import com.beldario.cityguides118.listeners.RecyclerItemClickListener;
import com.beldario.cityguides118.objects.Restaurant;

import java.util.ArrayList;

public class MenuRestView implements PopupMenu.OnMenuItemClickListener {
    private ArrayList<Restaurant> restaurants;
    private String title = "";
    private int titleColor = 0;
    private OnMainListener onMainListener;
    private Context context;
    private String appId = "";

    /**
     * The context doubles as the callback target, so a context that does not implement
     * OnMainListener fails here with a ClassCastException naming it, rather than later on the
     * first tap.
     */
    public MenuRestView(Context context, ArrayList<Restaurant> rest, String titleMenu, int titleColor, String appId) {
        this.context = context;
        restaurants = rest;
        title = titleMenu;
        this.titleColor = titleColor;
        this.appId = appId;
        try {
            onMainListener = (OnMainListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onMainListener");
        }
    }

    /**
     * Each call inflates a fresh view and a new adapter over the same restaurants list; the view
     * is inflated without a parent, so the caller must attach it.
     */
    public View getView() {
        LayoutInflater ltInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listPlaceView = ltInflater.inflate(R.layout.menu_recycler, null, false);
        TextView underText = (TextView) listPlaceView.findViewById(R.id.menu_recycler_under_text);
        underText.setText("Powered by Foursquare");
        underText.setVisibility(View.VISIBLE);
        Button title_tv = (Button) listPlaceView.findViewById(R.id.menu_recycler_title);
        ImageView iv = (ImageView) listPlaceView.findViewById(R.id.menu_recycler_more);
        iv.setVisibility(View.GONE);
        title_tv.setText(title);
        title_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMainListener.openRestaurants();
            }
        });
        RecyclerView recyclerView = (RecyclerView) listPlaceView.findViewById(R.id.menu_recycler_view);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // Row 0 leads to the full list; any other position is used directly as the index
                // into restaurants, so tapping row 3 opens restaurants.get(3).
                if (position == 0){
                    onMainListener.openRestaurants();
                } else {
                    onMainListener.openDetailRestaurant(restaurants.get(position));
                }
            }

            @Override public void onLongItemClick(View view, int position) {
            }
        }));
        MenuRestaurantsAdapter menuRestaurantsAdapter = new MenuRestaurantsAdapter(context, restaurants, appId);
        recyclerView.setAdapter(menuRestaurantsAdapter);
        return listPlaceView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_attractions_gallery:
                onMainListener.openGallery();
                break;
            default:
                break;
        }
        return true;
    }
}
