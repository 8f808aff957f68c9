/*
 * Shows saved region ids as list rows, each labelled with a name read from default shared
 * preferences under "region_bind_activity_name_" plus the id. Tapping the label passes the id to
 * the OnSavedRegion callback to load it. The row's remove button passes the id to the callback to
 * delete its data. The adapter never changes the list itself.
 */
package com.beldario.mapbinder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class DownloadedRegionAdapter extends BaseAdapter {
    private ArrayList<String> list;
    private Context context;
    private OnSavedRegion onSavedRegion;
    private MyPreferencesManager myPreferencesManager;

    DownloadedRegionAdapter(Context context, OnSavedRegion onSavedRegion, ArrayList<String> list) {
        this.context = context;
        // The list is kept as passed, not copied, and getCount and getView read it on every call.
        this.list = list;
        this.onSavedRegion = onSavedRegion;
        myPreferencesManager = new MyPreferencesManager(context);
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (view == null) {
            view = inflater.inflate(R.layout.saved_change_region, viewGroup, false);
        }
        TextView savedText = (TextView) view.findViewById(R.id.saved_text);

        // This is final so both click listeners below can capture it. A recycled view gets new
        // listeners bound to the current row's id, which replace those from its previous position.
        final String appId = list.get(position);

        // A missing name key gives the manager's default string instead of failing.
        savedText.setText(myPreferencesManager.loadStringPreferences("region_bind_activity_name_" + appId));
        savedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id is sent; the country name argument is always null from this row.
                onSavedRegion.loadNewCity(appId, null);
            }
        });

        Button btnRemove = (Button) view.findViewById(R.id.saved_remove);
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSavedRegion.removeAppData(appId);
            }
        });

        return view;
    }
}
