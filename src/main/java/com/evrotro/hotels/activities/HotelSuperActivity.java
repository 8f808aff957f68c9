package com.evrotro.hotels.activities;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotro.hotels.R;

/**
 * The hotel screen's frame: a drawer around a toolbar (with the city search field and the
 * dates-and-city rows), the list / map / filter tabs, and the content below them. Subclasses
 * style and fill it.
 */
public abstract class HotelSuperActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected DrawerLayout mDrawer;
    protected EditText toolbarEditText;
    protected LinearLayout toolbarTwoRowsLL;
    protected TextView toolbarDatesTv, toolbarCityTv;
    protected View listContainer, onlineContainer, offlineContainer;
    protected TextView showList, showMap, showOfflineMap;

    /**
     * Which tab shows: "list", "online_map" (the map) or "offline_map" (the filter).
     */
    protected String mapTrigger = "list";

    protected abstract void openList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_super_activity);

        toolbar = (Toolbar) findViewById(R.id.hotel_super_toolbar);
        setSupportActionBar(toolbar);
        mDrawer = (DrawerLayout) findViewById(R.id.hotel_super_drawer);
        toolbarEditText = (EditText) findViewById(R.id.hotel_super_search);
        toolbarTwoRowsLL = (LinearLayout) findViewById(R.id.hotel_super_two_rows);
        toolbarDatesTv = (TextView) findViewById(R.id.hotel_super_dates);
        toolbarCityTv = (TextView) findViewById(R.id.hotel_super_city);
        listContainer = findViewById(R.id.hotel_super_list_container);
        onlineContainer = findViewById(R.id.hotel_super_map_container);
        offlineContainer = findViewById(R.id.hotel_super_filter_container);
    }
}
