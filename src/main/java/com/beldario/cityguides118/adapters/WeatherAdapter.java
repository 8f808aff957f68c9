/*
 * Turns a list of MyWeather days into small forecast cards, one per day. For each card the binder
 * takes the day number, then the largest and smallest values of that day's temperature list, and
 * formats both through toDegrees using the isF flag. Changing the unit or the list therefore takes
 * a setter call followed by a refresh from the caller.
 */
package com.beldario.cityguides118.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.interfaces.OnMainListener;
import com.beldario.cityguides118.objects.MyWeather;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One card a forecast day: its day of month and the highest and lowest of its temperatures, which
 * come in Kelvin and are shown in °C or °F. A tap opens the forecast screen (OnMainListener.openWeather).
 */
public class WeatherAdapter extends RecyclerView.Adapter<WeatherAdapter.ViewHolder> {
    private Context context;
    private ArrayList<MyWeather> myWeathers;
    private int titleColor;
    private boolean isF;

    public WeatherAdapter(Context context, ArrayList<MyWeather> myWeathers, int titleColor, boolean isF) {
        this.context = context;
        this.myWeathers = myWeathers;
        this.titleColor = titleColor;
        this.isF = isF;
    }

    /**
     * Replaces the list without notifying; the caller has to trigger the redraw.
     */
    public void setWeather(ArrayList<MyWeather> myWeathers) {
        this.myWeathers = myWeathers;
    }

    /**
     * Affects only cards bound after the change, since toDegrees reads isF at bind time.
     */
    public void setIsF(boolean isF) {
        this.isF = isF;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView max;
        TextView min;

        ViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.weather_adapter_date);
            max = (TextView) view.findViewById(R.id.weather_adapter_max);
            min = (TextView) view.findViewById(R.id.weather_adapter_min);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.weather_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MyWeather myWeather = myWeathers.get(position);
        holder.date.setText(String.valueOf(myWeather.getDay()));
        holder.date.setTextColor(titleColor);
        // Collections.max and min throw NoSuchElementException on an empty temps list, so each day
        // must carry at least one reading.
        holder.max.setText(toDegrees(Collections.max(myWeather.getTemps())));
        holder.min.setText(toDegrees(Collections.min(myWeather.getTemps())));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnMainListener) context).openWeather();
            }
        });
    }

    /**
     * Example: 293.15 K gives 20 °C, or 20 × 1.8 + 32 = 68 °F. Math.round rounds halves up, so 0.5
     * °C shows as 1 °C.
     */
    private String toDegrees(float kelvin) {
        float celsius = kelvin - 273.15f;
        if (isF) {
            return Math.round(celsius * 1.8f + 32) + "\u00B0F";
        }
        return Math.round(celsius) + "\u00B0C";
    }

    @Override
    public int getItemCount() {
        return myWeathers.size();
    }
}
