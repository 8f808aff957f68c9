/*
 * Builds the attractions block of the main menu in two steps. inflateView creates the layout with
 * the content root hidden and an empty NewMenuAttrAdapter, and updateAdapter later hands it the
 * loaded items. The view fields are public so callers can reach them directly. All of them stay
 * null until inflateView runs, so it must come first.
 */
package com.beldario.cityguides118.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.adapters.NewMenuAttrAdapter;
import com.beldario.cityguides118.interfaces.OnMainListener;
import com.beldario.cityguides118.objects.AttrMenu;

import java.util.ArrayList;

public class NewMenuAttrView {
    public ProgressBar pb;
    public LinearLayout root;
    public Button titleTv;
    public RecyclerView recyclerView;
    public String title = "";
    private OnMainListener onMainListener;
    private Context context;
    private String appId = "";
    private NewMenuAttrAdapter menuAttractionsAdapter;

    /**
     * A context that does not implement OnMainListener fails here with a ClassCastException naming
     * it.
     */
    public NewMenuAttrView(Context context, String titleMenu, String appId) {
        this.context = context;
        title = titleMenu;
        this.appId = appId;
        try {
            onMainListener = (OnMainListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onMainListener");
        }
    }

    public View inflateView() {
        LayoutInflater ltInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listPlaceView = ltInflater.inflate(R.layout.menu_recycler, null, false);
        ImageView iv = (ImageView) listPlaceView.findViewById(R.id.menu_recycler_more);
        iv.setVisibility(View.GONE);
        titleTv = (Button) listPlaceView.findViewById(R.id.menu_recycler_title);
        pb = (ProgressBar) listPlaceView.findViewById(R.id.menu_recycler_pb);
        root = (LinearLayout) listPlaceView.findViewById(R.id.menu_root);
        root.setVisibility(View.GONE);
        titleTv.setText(title);

        pb = (ProgressBar) listPlaceView.findViewById(R.id.menu_recycler_pb);
        recyclerView = (RecyclerView) listPlaceView.findViewById(R.id.menu_recycler_view);
        // Starts with an empty list so the RecyclerView has an adapter before any data arrives.
        menuAttractionsAdapter = new NewMenuAttrAdapter(context, new ArrayList<AttrMenu>(), appId);
        recyclerView.setAdapter(menuAttractionsAdapter);
        return listPlaceView;
    }

    /**
     * Always hides the progress bar, then shows the block only when there are three or more items.
     * A list of 5 becomes the adapter's data and is shown, while a list of 2 keeps the root hidden
     * and leaves the adapter unchanged. attrMenus must not be null.
     */
    public void updateAdapter(ArrayList<AttrMenu> attrMenus) {
        pb.setVisibility(View.GONE);
        if (attrMenus.size() >= 3){
            root.setVisibility(View.VISIBLE);
            menuAttractionsAdapter.setAttrMenus(attrMenus);
            menuAttractionsAdapter.notifyDataSetChanged();
        } else {
            root.setVisibility(View.GONE);
        }
    }
}
