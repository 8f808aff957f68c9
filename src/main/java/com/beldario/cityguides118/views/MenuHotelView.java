/*
 * Builds the hotels section of the menu. The title and row 0 both open hotel search, and any other
 * row opens the detail for the hotel at that index, all through the OnMainListener that the
 * context must implement. The hotel list is fixed when the object is built and is handed to a new
 * adapter in getView. No method replaces it later.
 */
package com.beldario.cityguides118.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evrotro.hotels.Hotel;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.adapters.MenuHotelAdapter;
import com.beldario.cityguides118.interfaces.OnMainListener;
import com.beldario.cityguides118.listeners.RecyclerItemClickListener;

import java.util.ArrayList;

public class MenuHotelView {
    private Context context;
    private ArrayList<Hotel> hotels;
    private OnMainListener onMainListener;
    private String title = "";
    private int titleColor = 0;
    private String dbFileName;

    public MenuHotelView(Context context, ArrayList<Hotel> hotels, String title, String dbFileName, int titleColor) {
        this.context = context;
        this.hotels = hotels;
        this.title = title;
        this.titleColor = titleColor;
        this.dbFileName = dbFileName;

        // If the context does not implement OnMainListener, this fails with a ClassCastException
        // that names the context.
        try {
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
        ImageView moreView = (ImageView) view.findViewById(R.id.menu_recycler_more);
        moreView.setVisibility(View.GONE);
        Button titleTv = (Button) view.findViewById(R.id.menu_recycler_title);
        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMainListener.openHotelSearch();
            }
        });
        titleTv.setText(title);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.menu_recycler_view);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 behaves like the title. Other positions index the list as they are;
                // for example, position 3 opens hotels.get(3).
                if(position != 0) {
                    Hotel hotel = hotels.get(position);
                    onMainListener.openDetailHotelFragment(hotel);
                }else {
                    onMainListener.openHotelSearch();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        // The adapter and the click handler share the same list object, so rows and hotels line up
        // by index.
        MenuHotelAdapter menuHotelAdapter = new MenuHotelAdapter(context, hotels);
        recyclerView.setAdapter(menuHotelAdapter);

        return view;
    }
}
