/*
 * Shows a list of City entries, each row with the city name as title and either the country or a
 * counter as subtitle. setNewData swaps the list, and rows bound after that are read from the new
 * list.
 */
package com.evrotro.hotels.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotro.hotels.City;
import com.evrotro.hotels.R;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter{
    static final String TAG = "SearchAdapter";

    ArrayList<City> cities;
    Context context;

    public SearchAdapter(Context context, ArrayList<City> array){
        this.context = context;
        cities = array;
    }

    /**
     * Only replaces the reference; it does not call notifyDataSetChanged, so the caller must do
     * that for the list to redraw.
     */
    public void setNewData(ArrayList<City> citiesTemp){
        cities = citiesTemp;
    }

    @Override
    public int getCount() {
        return cities.size();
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
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder vh;
        vh = new ViewHolder();
        // A recycled row is reused as it is, and only its two texts are replaced below.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.search_adapter, parent, false);
        }
        vh.titleTv = (TextView)convertView.findViewById(R.id.search_adapter_title);
        vh.subtitleTv = (TextView)convertView.findViewById(R.id.search_adapter_subtitle);
        City city = cities.get(position);
        vh.titleTv.setText(city.getName());
        // A city with an empty country shows its counter instead, so country "" with counter 12
        // gives the subtitle "12".
        if(city.getCountry().isEmpty()) {
            vh.subtitleTv.setText(String.valueOf(city.getCounter()));
        }else{
            vh.subtitleTv.setText(city.getCountry());
        }

        return convertView;
    }

    static class ViewHolder{
        TextView titleTv, subtitleTv;
    }
}
