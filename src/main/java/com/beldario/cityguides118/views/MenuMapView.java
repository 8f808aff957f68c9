/*
 * Builds the map section of the menu. Its title and rows start activities directly, rather than
 * going through a listener. The title opens the offline map. Rows 0 to 3 open the offline map, the
 * offline map with directions, search, or the metro image at metroUrl. Before starting its
 * activity, each row sends an event through OnEventSend, but only when the context implements that
 * interface. The adapter receives a flag that says whether metroUrl is non-empty.
 */
package com.beldario.cityguides118.views;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.activities.SearchInOneActivity;
import com.beldario.cityguides118.adapters.MenuMapAdapter;
import com.beldario.cityguides118.images.ImageActivity;
import com.beldario.cityguides118.interfaces.OnEventSend;
import com.beldario.cityguides118.listeners.RecyclerItemClickListener;
import com.beldario.cityguides118.map_module.OfflineMapActivity;

public class MenuMapView {
    private Context context;
    private OnEventSend onEventSend;
    private String title;
    private String metroUrl = "";
    private RecyclerView recyclerView;

    public MenuMapView(Context context, String title, String metroUrl) {
        this.context = context;
        this.title = title;
        this.metroUrl = metroUrl;
        try {
            // Unlike the other menu views, a context that does not implement OnEventSend is
            // accepted here; the events are then skipped.
            onEventSend = (OnEventSend) context;
        } catch (ClassCastException cce) {
            onEventSend = null;
        }
    }

    public View getView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.menu_recycler, null, false);
        view.setContentDescription("map_menu");
        ImageView moreView = (ImageView) view.findViewById(R.id.menu_recycler_more);
        moreView.setVisibility(View.GONE);

        Button titleTv = (Button) view.findViewById(R.id.menu_recycler_title);
        titleTv.setText(title);

        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OfflineMapActivity.class);
                // Row 0 uses the same extra, so the title and the first row open the map the same
                // way.
                intent.putExtra("map_trigger", "offline_map");
                context.startActivity(intent);
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.menu_recycler_view);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = null;
                // Each position matches at most one of these separate checks, so at most one
                // intent is built.
                if (position == 0) {
                    if (onEventSend != null) {
                        onEventSend.sendEvent("new_main_menu", "open offline map", "load");
                    }
                    intent = new Intent(context, OfflineMapActivity.class);
                    intent.putExtra("map_trigger", "offline_map");
                }
                if (position == 1) {
                    if (onEventSend != null) {
                        onEventSend.sendEvent("new_main_menu", "open get directions", "load");
                    }
                    intent = new Intent(context, OfflineMapActivity.class);
                    intent.putExtra("map_trigger", "offline_map");
                    // Differs from row 0 only by the open_directions extra set to true.
                    intent.putExtra("open_directions", true);
                }
                if (position == 2) {
                    if (onEventSend != null) {
                        onEventSend.sendEvent("new_main_menu", "open search", "load");
                    }
                    intent = new Intent(context, SearchInOneActivity.class);
                }
                if (position == 3) {
                    // Row 3 builds an intent only when there is a metro URL. The same emptiness
                    // test is what the adapter receives below.
                    if (!metroUrl.isEmpty()) {
                        if (onEventSend != null) {
                            onEventSend.sendEvent("new_main_menu", "open metro", "load");
                        }
                        intent = new Intent(context, ImageActivity.class);
                        intent.putExtra("url", metroUrl);
                    }
                }
                context.startActivity(intent);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        // metroUrl must not be null, because isEmpty is called on it here and in the click
        // handler.
        boolean metro = !metroUrl.isEmpty();
        recyclerView.setAdapter(new MenuMapAdapter(context, metro));

        return view;
    }
}
