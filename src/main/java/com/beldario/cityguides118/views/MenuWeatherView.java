/*
 * Builds the weather block of the main menu: getView inflates menu_recycler, sets the title and
 * backs the RecyclerView with a WeatherAdapter over the forecast list and the isF flag. The
 * overflow icon opens a popup whose items either switch isF on both the hosting OnMainListener and
 * the adapter, or ask the host to reload the weather. updateView swaps in a new list. getView must
 * run before updateView or any popup item, since it creates the adapter they use.
 */
package com.beldario.cityguides118.views;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.adapters.WeatherAdapter;
import com.beldario.cityguides118.interfaces.OnMainListener;
import com.beldario.cityguides118.objects.MyWeather;

import java.util.ArrayList;

public class MenuWeatherView implements PopupMenu.OnMenuItemClickListener {
    static final String TAG = "MenuWeatherView";

    private ArrayList<MyWeather> myWeathers;
    private String title = "";
    private int titleColor = 0;
    private OnMainListener onMainListener;
    private Context context;
    private boolean isF;
    /**
     * Created in getView and shared by updateView and onMenuItemClick; it is null until getView
     * runs.
     */
    private WeatherAdapter weatherAdapter;

    /**
     * Fails with a ClassCastException naming the context when the context does not implement
     * OnMainListener.
     */
    public MenuWeatherView(Context context, String titleMenu, int titleColor, ArrayList<MyWeather> myWeathers, boolean isF) {
        this.context = context;
        this.title = titleMenu;
        this.titleColor = titleColor;
        this.myWeathers = myWeathers;
        this.isF = isF;
        try {
            onMainListener = (OnMainListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onMainListener");
        }
    }


    public View getView() {
        LayoutInflater ltInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listPlaceView = ltInflater.inflate(R.layout.menu_recycler, null, false);
        Button title_tv = (Button) listPlaceView.findViewById(R.id.menu_recycler_title);
        title_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        title_tv.setText(title);
        RecyclerView recyclerView = (RecyclerView) listPlaceView.findViewById(R.id.menu_recycler_view);
        weatherAdapter = new WeatherAdapter(context, myWeathers, titleColor, isF);
        recyclerView.setAdapter(weatherAdapter);
        final ImageView iv = (ImageView) listPlaceView.findViewById(R.id.menu_recycler_more);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUp(iv);
            }
        });
        return listPlaceView;
    }

    /**
     * notifyDataSetChanged makes the RecyclerView rebind every row against the newly set list.
     */
    public void updateView(ArrayList<MyWeather> myWeatherArrayList) {
        weatherAdapter.setWeather(myWeatherArrayList);
        weatherAdapter.notifyDataSetChanged();
    }

    /**
     * A new PopupMenu is built on each tap, anchored to the icon, with this object as its item
     * listener.
     */
    private void showPopUp(View v) {
        PopupMenu menu = new PopupMenu(context, v);
        menu.setOnMenuItemClickListener(this);
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.weather, menu.getMenu());
        menu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Log.d(TAG, "Menu title = " + item.getTitle());
        // menu_weather_1 sets isF to false and menu_weather_2 sets it to true. Each writes to both
        // the host and the adapter so they agree, then redraws the rows. Reload only asks the
        // host. Unknown ids do nothing, yet true still reports the click as handled.
        switch (item.getItemId()) {
            case R.id.menu_weather_1:
                onMainListener.setIsF(false);
                weatherAdapter.setIsF(false);
                weatherAdapter.notifyDataSetChanged();
                break;
            case R.id.menu_weather_2:
                onMainListener.setIsF(true);
                weatherAdapter.setIsF(true);
                weatherAdapter.notifyDataSetChanged();
                break;
            case R.id.menu_weather_reload:
                onMainListener.updateWeather();
                break;
        }
        return true;
    }
}
