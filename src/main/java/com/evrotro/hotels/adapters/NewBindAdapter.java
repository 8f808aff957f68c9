/*
 * Backs an expandable list with countries as groups and their cities as children. Group rows read
 * groupName from countryNames and children read cityName from citiesGroups. Both lists must be the
 * same length and in the same order, since a group position indexes into each. Group and child
 * rows share one layout and reuse convertView when the list passes one.
 */
package com.evrotro.hotels.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotro.hotels.R;

import java.util.ArrayList;
import java.util.Map;

public class NewBindAdapter extends BaseExpandableListAdapter {
    Context context;
    ArrayList<ArrayList<Map<String, String>>> citiesGroups;
    ArrayList<Map<String, String>> citiesGroup;
    ArrayList<Map<String, String>> countryNames;

    public NewBindAdapter(Context context, ArrayList<Map<String, String>> countryNames, ArrayList<ArrayList<Map<String, String>>> citiesGroups, ArrayList<Map<String, String>> citiesGroup) {
        this.context = context;
        this.countryNames = countryNames;
        this.citiesGroups = citiesGroups;
        this.citiesGroup = citiesGroup;
    }

    @Override
    public int getGroupCount() {
        return countryNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child count comes from the city list at the same index as the country, e.g. group 1 with
        // three cities gives 3.
        return citiesGroups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's city list, not its name map.
        return citiesGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return citiesGroups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable when the data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.standart_listview_item, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.standart_listview_item_text)).setText(countryNames.get(groupPosition).get("groupName"));

        ImageView icon = (ImageView) convertView.findViewById(R.id.standart_listview_item_icon);
        icon.setVisibility(View.VISIBLE);

        // The icon is set in both branches so a reused row never keeps the other state's image.
        if (isExpanded) {
            icon.setImageResource(R.drawable.ic_chevron_right_black_24dp);
        } else {
            icon.setImageResource(R.drawable.ic_expand_more_black_24dp);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.standart_listview_item, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.standart_listview_item_text)).setText(citiesGroups.get(groupPosition).get(childPosition).get("cityName"));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Children must be selectable for the list's child click listener to fire.
        return true;
    }
}
