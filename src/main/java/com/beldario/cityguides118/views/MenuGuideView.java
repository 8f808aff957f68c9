/*
 * Builds the guide section of the menu from an array of menu entries. Tapping the title calls
 * openGuideDetail with null, and tapping a row passes the entry at that row's position, through
 * the OnMainListener that the context must implement. getView creates the adapter, so
 * updateGuideAdapter must come after it. That method replaces both the array the click handler
 * reads and the adapter's data, which keeps them in step.
 */
package com.beldario.cityguides118.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.adapters.MenuGuideAdapter;
import com.beldario.cityguides118.interfaces.OnMainListener;
import com.beldario.cityguides118.listeners.RecyclerItemClickListener;
import com.zenrafen.zim.objects.ZimMenu;

public class MenuGuideView {
    private final String TAG = "MenuGuideView";
    private Context context;
    private ZimMenu[] zimMenus;
    private OnMainListener onMainListener;
    private MenuGuideAdapter menuGuideAdapter;
    private String title = "";
    private int titleColor = 0;

    public MenuGuideView(Context context, ZimMenu[] zimMenus, String title, int titleColor) {
        this.context = context;
        this.zimMenus = zimMenus;
        this.title = title;
        this.titleColor = titleColor;

        try {
            // If the context does not implement OnMainListener, this fails with a
            // ClassCastException that names the context.
            onMainListener = (OnMainListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement onMainListener");
        }
    }

    public void updateGuideAdapter(ZimMenu[] zimMenus) {
        // The field is replaced as well as the adapter's data, so row taps keep indexing the
        // entries that are shown.
        this.zimMenus = zimMenus;
        menuGuideAdapter.setGuideMenus(zimMenus);
        menuGuideAdapter.notifyDataSetChanged();
    }

    public View getView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.menu_recycler, null, false);
        Button titleTv = (Button) view.findViewById(R.id.menu_recycler_title);
        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // null is passed instead of a single entry.
                onMainListener.openGuideDetail(null);
            }
        });
        titleTv.setText(title);
        ImageView moreView = (ImageView) view.findViewById(R.id.menu_recycler_more);
        moreView.setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.menu_recycler_view);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The row position is used directly as the array index, so row 0 passes
                // zimMenus[0].
                onMainListener.openGuideDetail(zimMenus[position]);

            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        // The adapter and the click handler share this array until updateGuideAdapter swaps both.
        menuGuideAdapter = new MenuGuideAdapter(zimMenus);
        recyclerView.setAdapter(menuGuideAdapter);

        return view;
    }
}
