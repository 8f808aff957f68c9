/*
 * Feeds a ListView from a json-simple array, building each row from the platform's one-line list
 * layout and reusing convertView when one is given. The constructor keeps the caller's array
 * reference itself, so later changes to that array show on the list's next redraw.
 */
package com.beldario.cityguides118.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.cityguides118.helper.AllInOne;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Rows of a guides catalogue, JSON objects of the relations list ("id" the guide's app id,
 * "name"); a tap opens the guide's store page.
 */
public class BinderListAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;

    public BinderListAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.size();
    }

    @Override
    public Object getItem(int position) {
        return jsonArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the array changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        final JSONObject item = (JSONObject) jsonArray.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(String.valueOf(item.get("name")));
        // The listener is set on every call because a reused convertView still carries the
        // previous row's listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllInOne.openInAppStore(String.valueOf(item.get("id")), "bind");
            }
        });
        return view;
    }
}
