/*
 * Feeds a list with menu rows inflated from the left_menu_item layout. Each row is filled with the
 * item's name and an icon chosen from its item_type. Rows are recycled through convertView, and
 * items is read by key, so key k must hold the item for position k.
 */
package com.beldario.cityguides118.menu;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.cityguides118.R;

import java.util.HashMap;

public class LeftMenuSqlAdapter extends BaseAdapter {
    final String LOG_TAG ="LeftMenuSqlAdapter";
    Context context;
    /**
     * Keyed by list position: getView calls items.get(position), so keys must run from 0 to size-1
     * for every row to find its item.
     */
    SparseArray<HashMap<String, String>> items;
    ImageView icon;
    /**
     * These fields are rebound on each getView call and hold the views of the last row built.
     */
    TextView textview;

    public LeftMenuSqlAdapter(Context context, SparseArray<HashMap<String, String>> items){
        this.context=context;
        this.items=items;
    }
    @Override
    public int getCount() {
        return items.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = null;
        // Rows are reused from convertView, so every field is set again below.
        if(convertView==null){
            v=li.inflate(R.layout.left_menu_item, parent, false);
        } else {
            v = convertView;
        }
        HashMap<String,String> item = items.get(position);
        // item_type must be present, because getImageForItem compares it with equals.
        String type = item.get("item_type");

        textview = (TextView)v.findViewById(R.id.left_menu_item_title);
        Object title = item.get("item_name");
        if(title!=null){
            textview.setText(title.toString());
        } else {
            textview.setText("");
        }
        icon = (ImageView)v.findViewById(R.id.left_menu_item_icon);
        // Visibility is set in both branches, so a recycled row always ends in the state this item
        // needs.
        int image = getImageForItem(type);
        if(image == 0){
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(image);
            icon.setVisibility(View.VISIBLE);
        }
        return v;
    }

    /**
     * Maps item_type to a grey icon by exact, case-sensitive match. Any type not listed, such as
     * "about", gets the info icon.
     */
    private int getImageForItem(String type){

        if(type.equals("main")) return R.drawable.ic_home_grey600_24dp;
        if(type.equals("favorites")) return R.drawable.ic_favorite_grey600_24dp;
        if(type.equals("invitation")) return R.drawable.ic_event_grey600_24dp;
        if(type.equals("route")) return R.drawable.ic_explore_grey600_24dp;
        if(type.equals("link_to_single_guide")) return R.drawable.ic_file_download_black_24dp;
        if(type.equals("apps_relations")) return R.drawable.ic_map_grey600_24dp;
        if(type.equals("add_company")) return R.drawable.ic_add_grey600_24dp;
        if(type.equals("contact_us")) return R.drawable.ic_mail_grey600_24dp;
        if(type.equals("settings")) return R.drawable.ic_settings_grey600_24dp;
        if(type.equals("premium_access")) return R.drawable.ic_cake_grey600_24dp;
        if(type.equals("picture")) return R.drawable.ic_directions_subway_grey600_24dp;

        return R.drawable.ic_info_grey600_24dp;
    }
}
