/*
 * Shows the user's favorite points on an editable map, with a list of them sorted by distance, and
 * can swap them for the two ends of a route returned from another screen. getAllMarkers reads
 * favorite rows from UserTable and may append one extra row matched by serverIdTemp. setMyAdapter
 * then sorts those rows against the current location and builds a FavoritesMarkersAdapter, whose
 * route screen reports back through onActivityResult. For the route result, a background thread
 * waits for the routing graph, stores the start and end points in routingData and asks the
 * fragment to route. From then on getAllMarkers returns those two points instead of the favorites.
 */
package com.beldario.cityguides118.map_module;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.database.DbManager;
import com.beldario.cityguides118.database.UserTable;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.helper.TipTabActivity;
import com.beldario.cityguides118.preferences.SettingsActivity;

import java.util.HashMap;

public class FavoriteMapActivity extends SuperDirectionsActivity {
	/**
	 * Request code FavoritesMarkersAdapter.openRoutes uses when it starts RouteActivity;
	 * onActivityResult matches it to re-sort the list after a point is saved into a route.
	 */
	public final int SAVE_POINT_IN_ROUTE = 5444;
	final String LOG_TAG = "FavoriteMapActivity";
    public final String MAP_TYPE = "Editable";
    private FavoritesMarkersAdapter markersAdapter;
    /**
     * Location from the last setMyAdapter call, reused by onResume and onActivityResult so they
     * can re-sort without a new fix.
     */
    private Location lastLocation;
	// start and end points of a route loaded from onActivityResult
	private SparseArray<HashMap<String, String>> routingData = new SparseArray<>();

	public FavoriteMapActivity() {
		// Set in the constructor so the inherited mapType already holds "Editable" before any
		// lifecycle callback of the base class runs.
		mapType = MAP_TYPE;
	}

    @Override
    public boolean isInfoWindowAdded() {
        return false;
    }

	@Override
	public void setTag() {

	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTip();
        setBarParams();
    }
    @Override
    protected BaseAdapter getMarkersAdapter() {
		return markersAdapter;
	}
    @Override
    protected void showInfoWindow(final HashMap<String, String> item, View view, GoogleMap googleMap) {
        if (infoWindowHelper != null) infoWindowHelper.showInfoWindow(item, view, googleMap , "", "");

    }
    @Override
    protected void getAllMarkersAsync() {
    }
    @Override
    public void hideInfoWindow() {
        if (infoWindowHelper != null) infoWindowHelper.hideInfoWindow();
    }
    @Override
	protected void setMyAdapter(Location currentLocation, CircleView bigCircle, CircleSmallView smallCircle) {
        lastLocation = currentLocation;
        Log.d(LOG_TAG, "data.size()= " + data.size());
        // With no favorites no adapter is built, so markersAdapter stays null and onResume skips
        // its refresh.
        if (data != null && data.size() > 0) {
            hideCircles();
            showBigCircle(CIRCLE_TYPE_TO_MAP);
            // sortData turns the SparseArray into the MarkersSorted array the adapter expects,
            // ordered from currentLocation.
            markersAdapter = new FavoritesMarkersAdapter(this, mapHelper.sortData(currentLocation, data), lang);
            if (lv != null) lv.setAdapter(markersAdapter);
		}

	}
    @Override
	public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume");

        // Reads the points again (AddUserPointActivity may have renamed one), re-sorts them against
        // the last known location and redraws every row, which also re-reads each row's route label.
        if (markersAdapter != null) markersAdapter.refreshListView(mapHelper.sortData(lastLocation, getAllMarkers()));
    }
    @Override
	public void setBarParams() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setHomeButtonEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setBackgroundDrawable(new ColorDrawable(titleColor));
            // A "title" extra from the launching intent replaces the default favorites title.
            String title = getIntent().getStringExtra("title");
            if (title != null) bar.setTitle(title);
            else bar.setTitle(getString(R.string.default_favorite));
            bar.setElevation(0);
        }
    }
    @Override
    protected SparseArray<HashMap<String, String>> getAllMarkers() {
        // a loaded route replaces the favorites with its two points
        if (routingData.size() == 2) {
            return data = routingData;
        }

        DbManager userTable = new UserTable(this);
        String[] columns = {"latitude", "longitude", "name", "icon_url",
                "server_id", "more_info_url", "favorite", "id"
                , "map_id", "map_name", "description"};
        String appId = new Settings().getAppId(this);
        // On UserTable version 5 or later with a non-empty app id, rows are limited to this app id
        // or to rows with no app id; otherwise the favorite flag alone filters. Both queries order
        // by id.
        if (userTable.getVersion() >= 5 && !appId.equals(""))
            data = userTable.select(columns, "favorite=? AND (app_id is null OR app_id=?)", new String[]{"1", appId}, null, null, "id", null);
        else data = userTable.select(columns, "favorite=?", new String[]{"1"}, null, null, "id", null);
        // The row for serverIdTemp is fetched by server_id alone and appended at key data.size(),
        // so keys stay contiguous: with favorites at keys 0 to 2 it lands at 3.
        if (serverIdTemp != null) {
            SparseArray<HashMap<String, String>> newItem = userTable.select(columns, "server_id=?",
                    new String[]{serverIdTemp}, null, null, "id", null);
            if (newItem.size() > 0) {
                data.append(data.size(), newItem.get(0));
            }
        }
        userTable.closeDatabase();
        // The analytics event is sent only when at least three points load.
        if (data.size() >= 3) sendEvent("activation", "favorite", "load");
        return data;
    }

	private void showTip() {
		// No tip while routing is shown. Otherwise TipTabActivity opens only while the stored
		// "tip_tab_key_map" value is 0.
		if (!isRoutongShow) {
			MyPreferencesManager preferencesManager = new MyPreferencesManager(this);
			int checkTip = preferencesManager.loadIntPreferences("tip_tab_key_map");
			if (checkTip == 0) {
				Intent intent = new Intent(this, TipTabActivity.class);
				intent.putExtra("tip_key", 2);
				startActivity(intent);
			}
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.favorite, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The drawer toggle is consulted only from API 11 up; if it handles the tap, the favorites
        // settings check never runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(menuItem)) {
                return true;
            }
        }
        if (menuItem.getItemId() == R.id.favorite_settings) {
            Intent intent = new Intent(FavoriteMapActivity.this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SAVE_POINT_IN_ROUTE) {
            if (resultCode == RESULT_OK) {
                // notifyDataSetChanged reruns getView, so the row whose point was just saved now
                // shows its route name instead of the no-route label.
                markersAdapter.refreshListView(mapHelper.sortData(lastLocation, this.data));
            }
        } else if (requestCode == 174) {
            // The fragment must exist for a route result to act. The graph load starts here, and
            // the thread waits for it before routing.
            if (resultCode == RESULT_OK && mapOsmForgeFragment != null) {
                mapOsmForgeFragment.loadGraphStorage(data.getStringExtra("routingType"));
                Thread t = new Thread() {
                    int secondsWaited = 0;
                    @Override
                    public void run() {
                        // wait up to 7 seconds for the routing graph to load
                        while (!mapOsmForgeFragment.isReady() && secondsWaited < 7) {
                            try {
                                sleep(1000);
                                ++secondsWaited;
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                        HashMap<String, String> startItem = new HashMap<>();
                        // Missing extras default to 0. Coordinates are stored as strings under the
                        // same latitude, longitude and name keys that database rows use.
                        double startLatitude = data.getDoubleExtra("startLat", 0);
                        double startLongitude = data.getDoubleExtra("startLng", 0);
                        startItem.put("latitude", String.valueOf(startLatitude));
                        startItem.put("longitude", String.valueOf(startLongitude));
                        String startName = data.getStringExtra("startName");
                        if (startName != null) startItem.put("name", startName);

                        HashMap<String, String> endItem = new HashMap<>();
                        final double endLatitude = data.getDoubleExtra("endLat", 0);
                        double endLongitude = data.getDoubleExtra("endLng", 0);
                        endItem.put("latitude", String.valueOf(endLatitude));
                        endItem.put("longitude", String.valueOf(endLongitude));
                        String endName = data.getStringExtra("endName");
                        if (endName != null) endItem.put("name", endName);
                        // Cleared first so the two appends give keys 0 and 1 and a size of exactly
                        // 2, the condition getAllMarkers checks.
                        routingData.clear();
                        routingData.append(0, startItem);
                        routingData.append(1, endItem);
                        // Routing is requested only after routingData is filled, so a later
                        // getAllMarkers already returns the route ends.
                        mapOsmForgeFragment.readyToRoute(startLatitude, startLongitude, endLatitude, endLongitude, data.getStringExtra("routingType"));
                    }
                };
                t.start();
            }
        }
    }

}
