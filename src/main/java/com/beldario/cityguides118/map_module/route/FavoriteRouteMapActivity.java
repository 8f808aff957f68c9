/*
 * Shows the current app's favorite markers on a map with a distance-sorted list, where each row
 * can be added to the route passed in the route_id extra. getAllMarkers loads the favorites into
 * the shared data field. setMyAdapter sorts that data by the given location and builds a
 * FavoriteRouteAdapter bound to the route. onResume re-sorts with the last known location so that
 * every row's route label is recomputed after returning.
 */
package com.beldario.cityguides118.map_module.route;

import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.database.DbManager;
import com.beldario.cityguides118.database.UserTable;
import com.beldario.cityguides118.database.VersionTable;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.map_module.CircleSmallView;
import com.beldario.cityguides118.map_module.CircleView;
import com.beldario.cityguides118.map_module.SuperDirectionsActivity;

import java.util.HashMap;

public class FavoriteRouteMapActivity extends SuperDirectionsActivity {
    String routeId;
    final String LOG_TAG = "FavoriteRouteMapAc-ty";
    private FavoriteRouteAdapter markersAdapter;
    private Location lastLocation;
    public final String MAP_TYPE = "Editable";

    public FavoriteRouteMapActivity() {
        // Set in the constructor, so mapType is already in place when the base class's onCreate
        // runs.
        mapType = MAP_TYPE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read only after super.onCreate returns, so routeId is still null for anything that call
        // does.
        routeId = getIntent().getStringExtra("route_id");
    }

    @Override
    protected void showInfoWindow(HashMap<String, String> item, View convertView, GoogleMap mainMap) {
        // The info window receives the same route id that the list rows use.
        if(infoWindowHelper != null)
            infoWindowHelper.showInfoWindowForFavoriteRoute(item, routeId);
    }

    @Override
    public void setTag() {

    }

    @Override
    protected BaseAdapter getMarkersAdapter() {
        return markersAdapter;
    }

    @Override
    public void hideInfoWindow() {
        if(infoWindowHelper != null)
            infoWindowHelper.hideInfoWindow();
    }

    @Override
    protected void setMyAdapter(Location gps, CircleView cv, CircleSmallView csv) {
        // Kept so onResume can re-sort with the same position.
        lastLocation = gps;
        Log.d(LOG_TAG, "data.size()= " + data.size());
        // With no favorites the circles are left unchanged and no adapter is created, so onResume
        // then skips its refresh.
        if(data != null && data.size() > 0){
            hideCircles();
            showBigCircle(CIRCLE_TYPE_TO_MAP);

            markersAdapter = new FavoriteRouteAdapter(this, mapHelper.sortData(gps, data), routeId);
            if(lv != null)
                lv.setAdapter(markersAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume");

        // The null check covers a resume before setMyAdapter has built the adapter; refreshing
        // makes each row re-check its route, so points added elsewhere show their route name.
        if(markersAdapter != null)
            markersAdapter.refreshListView(mapHelper.sortData(lastLocation, data));
    }

    @Override
    public boolean isInfoWindowAdded() {
        return false;
    }

    /**
     * Set bar's params
     */
    @Override
    public void setBarParams(){
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);

            // The bar takes the title color, and elevation 0 removes its shadow.
            ab.setBackgroundDrawable(new ColorDrawable(titleColor));
            ab.setTitle(getString(R.string.default_favorite));

            ab.setElevation(0);
        }
    }

    @Override
    protected SparseArray<HashMap<String, String>> getAllMarkers(){
        String dbFileName = new Settings().getDbFileName(FavoriteRouteMapActivity.this, appId, LOG_TAG);
        DbManager versionTable = new VersionTable(FavoriteRouteMapActivity.this, dbFileName);
        // Defaults to 0 when the version table or its row is missing; a stored value that is not
        // an integer throws NumberFormatException.
        int version = 0;
        if(versionTable.isTableExists()) {
            SparseArray<HashMap<String, String>> selectResult = versionTable.select(new String[]{"sqlite"});
            if(selectResult != null && selectResult.size() != 0) {
                version = Integer.valueOf(selectResult.get(0).get("sqlite"));
            }
        }
        versionTable.closeDatabase();

        String[] params;
        if(version > 1){
            params = new String[]{"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "map_name", "descriptionAuthor", "website", "ratingPlus", "ratingMinus", "author"};
        }
        else {
            params = new String[]{"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "map_name"};
        }

        DbManager userTable = new UserTable(FavoriteRouteMapActivity.this);
        // Loads only rows with favorite=1 for the current app, ordered by id, into the data field
        // that setMyAdapter and onResume read.
        data = userTable.select(new String[]{"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "map_name"},"favorite=? AND app_id=?", new String[]{"1", new Settings().getAppId(FavoriteRouteMapActivity.this)}, null, null, "id", null);
        userTable.closeDatabase();
        return data;
    }

    @Override
    protected void getAllMarkersAsync(){

    }
}
