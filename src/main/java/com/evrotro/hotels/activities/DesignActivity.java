/*
 * Builds the shared chrome for the hotel search screens: an action bar tinted with a
 * caller-supplied color, a three-tab switcher (list, online map, offline map) and a navigation
 * drawer. onCreate resolves titleColor, gives each tab a pressed-state background and a click
 * handler, then marks the list tab selected. The map tabs change mapTrigger and call the
 * subclass's replaceFragment, while the allocate methods repaint which tab looks active. The
 * containers, toolbar views, mapTrigger and mDrawer used throughout are inherited fields shared
 * with the superclass.
 */
package com.evrotro.hotels.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.beldario.cityguides118.AboutActivity;
import com.evrotro.hotels.R;
import com.evrotro.hotels.interfaces.DesignActivityInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class DesignActivity extends HotelSuperActivity implements DesignActivityInterface, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Color used for the action bar, the unselected tab backgrounds and the toolbar fades; it is
     * set once in onCreate.
     */
    protected int titleColor = 0;

    protected abstract void replaceFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }

        final Intent intent = getIntent();
        int mainColor = intent.getIntExtra("main_color", 0);
        // An absent extra reads as 0, so a caller cannot request the fully transparent color 0;
        // that value falls back to RoyalBlue just like a missing extra.
        if (mainColor != 0) {
            titleColor = mainColor;
        }
        else {
            titleColor = getResources().getColor(R.color.RoyalBlue);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setBackgroundDrawable(new ColorDrawable(titleColor));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.hotels_search));
        }

        showList = (TextView) findViewById(R.id.map_switch_to_list);

        ColorDrawable dividerDrawableLeft = new ColorDrawable(titleColor);
        ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.LightBlue));
        StateListDrawable sd = new StateListDrawable();
        // StateListDrawable picks the first matching state, so the pressed entry must come before
        // the wildcard, which matches every state.
        sd.addState(new int[]{android.R.attr.state_pressed}, cd);
        sd.addState(StateSet.WILD_CARD, dividerDrawableLeft);

        // setBackground exists only from API level 16; older levels use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            showList.setBackground(sd);
        }
        else {
            showList.setBackgroundDrawable(sd);
        }

        showList.setText(getResources().getString(R.string.hotels).toUpperCase());
        showList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the map tabs, the list tab has no same-mode check here; openList decides
                // what happens.
                openList();
            }
        });

        showMap = (TextView) findViewById(R.id.map_switch_to_map);

        ColorDrawable dividerDrawableRight = new ColorDrawable(titleColor);
        ColorDrawable cd1 = new ColorDrawable(getResources().getColor(R.color.LightBlue));
        StateListDrawable sd1 = new StateListDrawable();
        sd1.addState(new int[]{android.R.attr.state_pressed}, cd1);
        sd1.addState(StateSet.WILD_CARD, dividerDrawableRight);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            showMap.setBackground(sd1);
        }
        else {
            showMap.setBackgroundDrawable(sd1);
        }
        showMap.setText(getResources().getString(R.string.map).toUpperCase());
        showMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already showing does nothing, so replaceFragment runs
                // only on a real switch between map modes.
                if (!mapTrigger.equals("online_map")) {
                    mapTrigger = "online_map";

                    replaceFragment();
                }
            }
        });

        showOfflineMap = (TextView) findViewById(R.id.map_switch_to_offline_map);

        ColorDrawable dividerDrawable = new ColorDrawable(titleColor);
        ColorDrawable cd2 = new ColorDrawable(getResources().getColor(R.color.LightBlue));
        StateListDrawable sd2 = new StateListDrawable();
        sd2.addState(new int[]{android.R.attr.state_pressed}, cd2);
        sd2.addState(StateSet.WILD_CARD, dividerDrawable);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            showOfflineMap.setBackground(sd2);
        }
        else {
            showOfflineMap.setBackgroundDrawable(sd2);
        }

        showOfflineMap.setText(getResources().getString(R.string.filter).toUpperCase());
        showOfflineMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mapTrigger.equals("offline_map")) {
                    mapTrigger = "offline_map";

                    replaceFragment();
                }
            }
        });

        allocateListButton();
    }

    /**
     * Marks the list tab as active: its container turns white and its text is fully opaque. The
     * other two tabs keep titleColor with text at alpha 153 of 255, about 60 percent.
     * allocateMapButton and allocateOfflineMapButton apply the same pattern to their own tabs.
     */
    protected void allocateListButton() {
        listContainer.setBackgroundColor(Color.WHITE);
        offlineContainer.setBackgroundColor(titleColor);
        onlineContainer.setBackgroundColor(titleColor);
        showList.setTextColor(Color.argb(255, 255, 255, 255));
        showMap.setTextColor(Color.argb(153, 255, 255, 255));
        showOfflineMap.setTextColor(Color.argb(153, 255, 255, 255));
    }

    /**
     * Hides the search field and the dates-and-city block, leaving the toolbar without those
     * custom rows.
     */
    public void setTitleOnToolbar() {
        toolbarEditText.setVisibility(View.GONE);
        toolbarTwoRowsLL.setVisibility(View.GONE);

    }

    protected void allocateMapButton() {
        listContainer.setBackgroundColor(titleColor);
        offlineContainer.setBackgroundColor(titleColor);
        onlineContainer.setBackgroundColor(Color.WHITE);
        showList.setTextColor(Color.argb(153, 255, 255, 255));
        showMap.setTextColor(Color.argb(255, 255, 255, 255));
        showOfflineMap.setTextColor(Color.argb(153, 255, 255, 255));
    }

    protected void allocateOfflineMapButton() {
        listContainer.setBackgroundColor(titleColor);
        offlineContainer.setBackgroundColor(Color.WHITE);
        onlineContainer.setBackgroundColor(titleColor);
        showList.setTextColor(Color.argb(153, 255, 255, 255));
        showMap.setTextColor(Color.argb(153, 255, 255, 255));
        showOfflineMap.setTextColor(Color.argb(255, 255, 255, 255));
    }

    /**
     * Dates render as day, short month name and two-digit year in the device locale, joined with a
     * spaced dash, and then the two-row block is shown; nothing changes when there is no action
     * bar.
     */
    protected void setDatesAndCityToBar(Date checkInDate, Date checkOutDate, String city) {

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMM, yy", Locale.getDefault());

            String strDates = String.format("%s - %s", simpleDateFormat.format(checkInDate), simpleDateFormat.format(checkOutDate));
            toolbarDatesTv.setText(strDates);
            toolbarCityTv.setText(city);

            toolbarTwoRowsLL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void changeToolbarAlpha(int alpha) {

        // Keeps titleColor's red, green and blue and swaps in the given alpha, so 0 makes the
        // toolbar fully clear and 255 fully opaque; for example, alpha 128 keeps the same hue at
        // half transparency.
        int mainColor = Color.argb(alpha, Color.red(titleColor), Color.green(titleColor), Color.blue(titleColor));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            toolbar.setBackground(new ColorDrawable(mainColor));
        }
        else {
            toolbar.setBackgroundDrawable(new ColorDrawable(mainColor));
        }
    }

    @Override
    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        Log.d("HotelSuperActivity", "id = " + id);

        // Only the about and offline-maps items start activities; any other item just closes the
        // drawer, and returning true in every case marks the item as handled.
        if (id == R.id.nav_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_offline_maps) {
            Intent intent = new Intent(this, NewBindActivity.class);
            startActivity(intent);
        }

        mDrawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public int getToolbarHeight() {
        int height = 0;

        final TypedValue typedValue = new TypedValue();
        // Reads the theme's actionBarSize and converts it to pixels for the current display;
        // returns 0 if the theme does not define it.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            height = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        return height;
    }

    private void openAppInStore(String appPackage) {
        // Tries the store app's market URI first; if no activity can handle it, the same package
        // page opens over the web instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
        }
    }

}
