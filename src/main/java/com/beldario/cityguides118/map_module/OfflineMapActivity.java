package com.beldario.cityguides118.map_module;

import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.database.MarkersTable;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.objects.Direction;
import com.beldario.cityguides118.objects.Marker;
import com.google.android.gms.maps.GoogleMap;

import java.util.HashMap;

/**
 * The city map: every point of the region's database on the maps and in the list. With
 * "open_directions" it opens the directions panel, heading to the "endDirection" point if given.
 */
public class OfflineMapActivity extends MapActivity {
    final String LOG_TAG = "OfflineMapActivity";

    public OfflineMapActivity() {
        mapType = "Normal";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("open_directions", false)) {
            openDirectionFragment(true);
            Direction end = (Direction) getIntent().getSerializableExtra("endDirection");
            if (end != null) {
                setNewDataToEndRoute(end.getLatitude(), end.getLongitude(), end.getName());
            }
        }
    }

    /**
     * The points, only those whose name holds the text filter when one is set; the query bar shows
     * the filter (a tap clears it).
     */
    @Override
    protected SparseArray<HashMap<String, String>> getAllMarkers() {
        boolean isFiltered = textQuery != null && !textQuery.isEmpty();
        MarkersTable markersTable = new MarkersTable(this, new Settings().getDbFileName(this, appId, LOG_TAG));
        data = markersTable.select(new String[]{"latitude", "longitude", "name", "icon_url", "server_id",
                        "more_info_url", "favorite", "id", "map_id", "recommended"}, isFiltered ? "name LIKE ?" : null,
                isFiltered ? new String[]{"%" + textQuery + "%"} : null, null, null, "id", null);
        markersTable.closeDatabase();
        if (textQueryLayout != null) {
            textQueryLayout.setVisibility(isFiltered ? View.VISIBLE : View.GONE);
            textQueryTv.setText(isFiltered ? textQuery : "");
        }
        return data;
    }

    /**
     * The region database is at hand: the points load at once.
     */
    @Override
    protected void getAllMarkersAsync() {
        getAllMarkers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_listview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.map_favorite_list_action_bar_search) {
            showTextQueryDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected BaseAdapter getMarkersAdapter() {
        return markersAdapter;
    }

    @Override
    protected void setMyAdapter(Location location, CircleView circleView, CircleSmallView circleSmallView) {
        if (data != null && data.size() > 0) {
            hideCircles();
            showBigCircle(CIRCLE_TYPE_TO_MAP);
            markersAdapter = new MarkersAdapter(this, mapHelper.sortData(location, data), circleView, circleSmallView,
                    new Helper(this).getZenrafenFolder(), lang, appId) {
                @Override
                public void openItem(Marker item) {
                    // The row's own record, with its id and map id, opens the details page.
                    for (int i = 0; i < data.size(); i++) {
                        if (item.getServerId() != null && item.getServerId().equals(data.get(i).get("server_id"))) {
                            openContactPageActivity(data.get(i));
                            return;
                        }
                    }
                }
            };
            if (lv != null) lv.setAdapter(markersAdapter);
        }
    }

    @Override
    protected void showInfoWindow(HashMap<String, String> item, View view, GoogleMap googleMap) {
        infoWindowHelper.showInfoWindow(item, view, googleMap, appId, userId);
    }

    @Override
    public void hideInfoWindow() {
        if (infoWindowHelper != null) infoWindowHelper.hideInfoWindow();
    }

    @Override
    public boolean isInfoWindowAdded() {
        return false;
    }

    @Override
    public void setTag() {
        TAG = LOG_TAG;
    }

    @Override
    public void setBarParams() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(titleColor));
            actionBar.setTitle(getString(R.string.default_map));
            actionBar.setElevation(0);
        }
    }
}
