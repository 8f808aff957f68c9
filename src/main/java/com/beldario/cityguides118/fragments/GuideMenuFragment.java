/*
 * Shows the guide's menu entries as a list and reports the tapped row index to the host through
 * OnGuideManager.openDetailFragment. The entries must be given through setMenuList before the view
 * is created, because they reach the adapter only in onCreateView.
 */
package com.beldario.cityguides118.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.adapters.GuideAdapter;
import com.beldario.cityguides118.interfaces.OnGuideManager;
import com.beldario.cityguides118.objects.GuideMenu;

import java.util.ArrayList;

public class GuideMenuFragment extends Fragment {
    static final String TAG = "GuideMenuFragment";

    private ListView listView;
    /**
     * Host activity, cast in onAttach; attaching fails with a ClassCastException if it does not
     * implement OnGuideManager.
     */
    private OnGuideManager onGuideManager;
    /**
     * Read only in onCreateView; a later setMenuList call does not refresh a list that is already
     * shown.
     */
    private ArrayList<GuideMenu> guideMenus;

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
        try {
            onGuideManager = (OnGuideManager) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnGuideManager");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.guide_menu, container, false);

        final GuideAdapter adapter = new GuideAdapter(getActivity());

        listView = (ListView)root.findViewById(R.id.guide_lv);
        // The list is wired only when the layout contains it; otherwise an empty root view is
        // returned.
        if(listView != null) {
            listView.setAdapter(adapter);

            adapter.setNewData(guideMenus);
            adapter.notifyDataSetChanged();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "position = " + position);
                    // The row index goes to the host unchanged, so list order must match the
                    // host's own indexing of entries.
                    onGuideManager.openDetailFragment(position);
                }
            });
        }
        return root;
    }

    public void setMenuList(ArrayList<GuideMenu> guideMenus) {
        this.guideMenus = guideMenus;
    }
}
