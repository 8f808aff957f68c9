/*
 * Builds a titled attractions section from the shared menu_recycler layout and fills it again
 * later with a new list. inflateView must run before updateAdapter, because it creates the root,
 * the progress bar and the adapter that updateAdapter uses. The section starts hidden and appears
 * only once updateAdapter receives more than four attractions.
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
import com.beldario.cityguides118.adapters.MenuAttractionsAdapter;
import com.beldario.cityguides118.interfaces.OnMainListener;
import com.beldario.cityguides118.objects.Attraction;

import java.util.ArrayList;

public class MenuAttractionsView {
    private Context context;
    private ArrayList<Attraction> attractions;
    private OnMainListener onMainListener;
    private MenuAttractionsAdapter menuAttractionsAdapter;

    /**
     * These public view fields are set by inflateView and stay null until it runs.
     */
    public LinearLayout root;
    public Button titleTv;
    public ProgressBar pb;
    public RecyclerView recyclerView;
    public String title = "";
    private String appId = "";

    public MenuAttractionsView(Context context, ArrayList<Attraction> attractions, String title, String appId) {
        this.context = context;
        this.attractions = attractions;
        this.title = title;
        this.appId = appId;

        // The context must implement OnMainListener; if it does not, construction fails with a
        // ClassCastException that names the context.
        try {
            onMainListener = (OnMainListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement onMainListener");
        }
    }

    public View inflateView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, so the caller must add the returned view to a
        // container.
        View view = inflater.inflate(R.layout.menu_recycler, null, false);
        ImageView moreView = (ImageView) view.findViewById(R.id.menu_recycler_more);
        moreView.setVisibility(View.GONE);
        root = (LinearLayout) view.findViewById(R.id.menu_root);
        // The section stays hidden until updateAdapter gets enough items.
        root.setVisibility(View.GONE);
        titleTv = (Button) view.findViewById(R.id.menu_recycler_title);
        pb = (ProgressBar) view.findViewById(R.id.menu_recycler_pb);
        titleTv.setText(title);
        recyclerView = (RecyclerView) view.findViewById(R.id.menu_recycler_view);
        menuAttractionsAdapter = new MenuAttractionsAdapter(context, attractions, appId);
        recyclerView.setAdapter(menuAttractionsAdapter);


        return view;
    }

    public void updateAdapter(ArrayList<Attraction> attractions) {
        // The progress bar is hidden in both branches, so loading ends even when the section stays
        // hidden.
        pb.setVisibility(View.GONE);

        // Five or more items show the section. With four or fewer, for example exactly four, it
        // stays hidden, and the early return leaves the adapter holding its old list.
        if (attractions.size() > 4) {
            root.setVisibility(View.VISIBLE);
        } else {
            root.setVisibility(View.GONE);
            return;
        }
        menuAttractionsAdapter.setAttractions(attractions);
        menuAttractionsAdapter.notifyDataSetChanged();
    }
}
