/*
 * Backs a list with one row per WeatherObject, and each row's date comes from its position rather
 * than from the item. Each row shows the maximum and minimum temperatures in both Celsius and
 * Fahrenheit, read from the object's getters.
 */
package com.beldario.cityguides118.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.cityguides118.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class WeatherAdapter extends BaseAdapter {
    ArrayList<WeatherObject> items;
    Context context;
    TextView dateTextView;
    TextView maxTempTextView;
    TextView minTempTextView;
    Calendar calendar = Calendar.getInstance();

    public WeatherAdapter(Context context, ArrayList<WeatherObject> items) {
        this.items = items;
        this.context = context;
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
        View view = convertView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A missing convertView is inflated; a recycled one is reused as it is. Every text field
        // is rewritten below, so stale values from an earlier row never remain.
        if (convertView == null) {
            view = inflater.inflate(R.layout.weather_adapter_item, null);
        }
        WeatherObject object = items.get(position);
        dateTextView = view.findViewById(R.id.weather_adapter_date);
        // the date of a row is today plus its position
        calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR,position);
        // Position 0 is today; for example, position 3 on 30 Dec gives 2 Jan of the next year.
        String dayOfTheWeek  = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        int dayOfTheMonth = calendar.get(Calendar.DAY_OF_MONTH);
        String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        dateTextView.setText(dayOfTheWeek + ", " +  String.valueOf(dayOfTheMonth) + " " + month);
        maxTempTextView = view.findViewById(R.id.weather_adapter_max);
        // Formats as "max°C | max°F", so a 20 becomes "20°C | 68°F".
        maxTempTextView. setText((object.getMaxTempC()+"\u00B0C | "+(object.getMaxTempF()+"\u00B0F")));
        minTempTextView = view.findViewById(R.id.weather_adapter_min);
        minTempTextView. setText((object.getMinTempC()+"\u00B0C | "+(object.getMinTempF()+"\u00B0F")));
        return view;
    }
}
