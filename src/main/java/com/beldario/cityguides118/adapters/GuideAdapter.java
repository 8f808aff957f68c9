/*
 * Adapts a list of GuideMenu to a ListView with the platform's one-line layout, one title per row.
 * Data arrives through setNewData after construction, and until then the list shows no rows.
 */
package com.beldario.cityguides118.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.cityguides118.objects.GuideMenu;

import java.util.ArrayList;

/**
 * Rows of the guide menu, one title a row; no data gives an empty list.
 */
public class GuideAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GuideMenu> guideMenus;

    public GuideAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list without notifying the view, so the caller has to call notifyDataSetChanged
     * afterwards for it to show.
     */
    public void setNewData(ArrayList<GuideMenu> guideMenus) {
        this.guideMenus = guideMenus;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are never called before data
        // arrives.
        return guideMenus == null ? 0 : guideMenus.size();
    }

    @Override
    public Object getItem(int position) {
        return guideMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(guideMenus.get(position).getTitle());
        return view;
    }
}
