/*
 * Adapts the parsed country and city lists to an ExpandableListView. Groups come from countryNames
 * and children from citiesGroups at the same index. Group rows and child rows use the same layout,
 * and group rows also show an icon for their expanded state.
 */
package com.beldario.cityguides118.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.cityguides118.R;

import java.util.ArrayList;
import java.util.Map;

public class NewBindAdapter extends BaseExpandableListAdapter {

    Context context;
    /**
     * countryNames and citiesGroups must line up by index. The group count comes from
     * countryNames, so a shorter citiesGroups throws IndexOutOfBoundsException.
     */
    ArrayList<Map<String, String>> countryNames;
    ArrayList<ArrayList<Map<String, String>>> citiesGroups;
    ArrayList<Map<String, String>> citiesGroup;


    public NewBindAdapter(Context context, ArrayList<Map<String, String>> countryNames,
                          ArrayList<ArrayList<Map<String, String>>> citiesGroups, ArrayList<Map<String, String>> citiesGroup) {
        this.context = context;
        this.countryNames = countryNames;
        this.citiesGroups = citiesGroups;
        this.citiesGroup = citiesGroup;
    }

    @Override
    public int getGroupCount() {
        return countryNames.size();
    }

    public int getChildrenCount(int groupPosition) {
        return citiesGroups.get(groupPosition).size();
    }

    /**
     * Returns the group's list of city maps, not the country map.
     */
    public Object getGroup(int groupPosition) {
        return citiesGroups.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return citiesGroups.get(groupPosition).get(childPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Child ids are only the child index, so children in different groups share ids; hasStableIds
     * reports false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        // A recycled row is reused and only a null one is inflated. Text and icon are set on every
        // call, so a recycled row shows the current group.
        if (convertView == null) {
            LayoutInflater lInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = lInflater.inflate(R.layout.standart_listview_item, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.standart_listview_item_text)).setText(countryNames.get(groupPosition).get("groupName"));

        ImageView imageView = (ImageView) convertView.findViewById(R.id.standart_listview_item_icon);
        // The icon is made visible each time a group row is bound. A right chevron is shown when
        // expanded and the expand-more icon when collapsed.
        imageView.setVisibility(View.VISIBLE);
        if (isExpanded) {
            imageView.setImageResource(R.drawable.ic_chevron_right_grey600_24dp);
        } else {
            imageView.setImageResource(R.drawable.ic_expand_more_grey600_24dp);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater lInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = lInflater.inflate(R.layout.standart_listview_item, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.standart_listview_item_text)).setText(citiesGroups.get(groupPosition).get(childPosition).get("cityName"));
        return convertView;
    }

    /**
     * Children must be selectable for NewBindActivity's child click listener to fire.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
