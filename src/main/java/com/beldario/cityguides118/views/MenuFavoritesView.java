/*
 * Builds the favorites section of the menu: a title and a list whose taps open the full favorites
 * screen or one favorite's detail, through the OnMainListener that the context must implement. It
 * also adds an overflow popup whose refresh item asks the presenter to reload favorites. getView
 * creates the adapter, so it must run before updateView, which replaces both the stored list and
 * the adapter's data. setOnMainPresenter must be called before the refresh item is chosen.
 */
package com.beldario.cityguides118.views;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.adapters.MenuFavoritesAdapter;
import com.beldario.cityguides118.interfaces.OnMainListener;
import com.beldario.cityguides118.interfaces.OnMainPresenter;
import com.beldario.cityguides118.listeners.RecyclerItemClickListener;
import com.beldario.cityguides118.objects.Attraction;
import com.beldario.cityguides118.objects.Favorite;
import com.beldario.cityguides118.objects.Marker;

import java.util.ArrayList;

public class MenuFavoritesView implements PopupMenu.OnMenuItemClickListener {
    private Context context;
    /**
     * Null until updateView runs. The row click handler reads this field, so row taps other than
     * position 0 need an update first.
     */
    private ArrayList<Favorite> favorites;
    private MenuFavoritesAdapter menuFavoritesAdapter;
    private OnMainListener onMainListener;
    private String title = "";
    private OnMainPresenter onMainPresenter;
    private int titleColor = 0;

    public MenuFavoritesView(Context context, String title, int titleColor) {
        this.context = context;
        this.title = title;
        this.titleColor = titleColor;

        try {
            // The context must implement OnMainListener; if it does not, the constructor throws a
            // ClassCastException that names the context.
            onMainListener = (OnMainListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement onMainListener");
        }
    }

    public View getView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.menu_recycler, null, false);
        Button titleTv = (Button) view.findViewById(R.id.menu_recycler_title);
        ImageView moreView = (ImageView) view.findViewById(R.id.menu_recycler_more);
        moreView.setVisibility(View.VISIBLE);
        // The more icon is made visible here, unlike in the attractions, guide and hotel sections,
        // because only this section has a popup.
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopUp(view);
            }
        });
        titleTv.setText(title);
        titleTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onMainListener.openFavorites();
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.menu_recycler_view);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 opens the whole favorites screen, the same as the title. Any other
                // position looks up favorites at that same index; for example, row 2 reads
                // favorites.get(2).
                if (position == 0) {
                    onMainListener.openFavorites();
                } else {
                    Favorite favorite = favorites.get(position);
                    // type 0: attraction, type 1: marker
                    if (favorite.getType() == 0) {
                        // The cast needs a type-0 favorite to really be an Attraction object, or
                        // it throws.
                        Attraction attraction = (Attraction) favorite;
                        onMainListener.openDetailAttraction(attraction);
                    }
                    // A type other than 0 or 1 does nothing when tapped.
                    if (favorite.getType() == 1) {
                        Marker marker = (Marker) favorite;
                        onMainListener.openDetailMarker(marker);
                    }
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        // favorites is still null at this point, because updateView needs this adapter to exist
        // before it can be called.
        menuFavoritesAdapter = new MenuFavoritesAdapter(context, favorites);
        recyclerView.setAdapter(menuFavoritesAdapter);

        return view;
    }

    public void setOnMainPresenter(OnMainPresenter onMainPresenter) {
        this.onMainPresenter = onMainPresenter;
    }

    public void updateView(ArrayList<Favorite> favorites) {
        // The field is replaced too, so the click handler indexes the same list that the adapter
        // shows.
        this.favorites = favorites;
        menuFavoritesAdapter.setFavorites(favorites);
        menuFavoritesAdapter.notifyDataSetChanged();
    }

    private void showPopUp(View v) {
        // The popup is anchored to the tapped more icon, and its item clicks come back to
        // onMenuItemClick in this class.
        PopupMenu popup = new PopupMenu(context, v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.fav_menu, popup.getMenu());
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_refresh) {
            onMainPresenter.refreshFavorites(true);
        }
        // Every item, including an unknown one, is reported as handled.
        return true;
    }
}
