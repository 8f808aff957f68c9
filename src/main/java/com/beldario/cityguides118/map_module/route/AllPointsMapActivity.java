/*
 * Shows the saved points of one or more routes on the editable map, with a distance-sorted list
 * beside it. getAllMarkers loads the points of every route id passed in the launching intent into
 * the shared data field, and setMyAdapter later wraps that data, sorted against the current
 * location, in a list adapter. The location is kept so that onResume and a successful save result
 * can sort the same data again. A result from request code 174 loads routing data into the offline
 * map fragment and then asks it for a route between two coordinates once it reports ready.
 */
package com.beldario.cityguides118.map_module.route;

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
import com.beldario.cityguides118.database.RoutePointsTable;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.TipTabActivity;
import com.beldario.cityguides118.map_module.CircleSmallView;
import com.beldario.cityguides118.map_module.CircleView;
import com.beldario.cityguides118.map_module.MarkersAdapter;
import com.beldario.cityguides118.map_module.SuperDirectionsActivity;
import com.beldario.cityguides118.objects.Marker;

import java.util.HashMap;

public class AllPointsMapActivity extends SuperDirectionsActivity {

	/**
	 * Request code for saving a point into a route; an OK result only re-sorts the list from the
	 * data already held.
	 */
	public final int SAVE_POINT_IN_ROUTE = 5444;
	final String LOG_TAG = "FavoriteMapActivity";
	public final String MAP_TYPE = "Editable";
	private MarkersAdapter markersAdapter;
	/**
	 * Location from the last setMyAdapter call, reused for sorting in onResume and
	 * onActivityResult; it stays null until that call happens.
	 */
	private Location lastLocation;

	public AllPointsMapActivity() {
		// Runs during construction, so the map type is already set before any lifecycle method is
		// called.
		mapType = MAP_TYPE;
	}

	@Override
	public boolean isInfoWindowAdded(){
		return false;
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);

		showTip();
		setBarParams();
	}

	@Override
	protected BaseAdapter getMarkersAdapter () {
		return markersAdapter;
	}

	@Override
	protected void showInfoWindow (HashMap<String, String> map, View view, GoogleMap mapView) {
		if (infoWindowHelper != null) infoWindowHelper.showInfoWindowForGuide (map, view, mapView);
	}

	@Override
	public void hideInfoWindow () {
		if (infoWindowHelper != null) infoWindowHelper.hideInfoWindow ();
	}



	@Override
	protected void setMyAdapter (Location location, CircleView dialCircleBig, CircleSmallView dialCircleSmall) {
		this.lastLocation = location;
		// The adapter is created only when there are points, so with no data markersAdapter stays
		// null and the null checks in onResume and onActivityResult cover that case.
		if (data != null && data.size() > 0) {
			hideCircles();
			showBigCircle(CIRCLE_TYPE_TO_MAP);
			// Rows are passed sorted by distance from the given location; the anonymous subclass
			// makes a list tap do nothing.
			markersAdapter = new MarkersAdapter(this, mapHelper.sortData(location, data), null, null, "", lang, appId) {
					@Override
					public void openItem(Marker item) { /** Item in list clicked */            }
			};
			if (lv != null) lv.setAdapter(markersAdapter);
		}
	}


	@Override
	public void onResume () {
		super.onResume ();
		Log.d (LOG_TAG, "onResume");

		// Re-sorts with the stored location so the list order still matches the last known
		// position after returning to the screen.
		if (markersAdapter != null) markersAdapter.refreshListView(mapHelper.sortData(lastLocation, data));
	}


	@Override
	public void setBarParams () {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled (true);
			actionBar.setDisplayHomeAsUpEnabled (true);
			actionBar.setBackgroundDrawable (new ColorDrawable(titleColor));
			actionBar.setTitle (getString (R.string.default_map));
			actionBar.setElevation (0f);
		}

	}



	@Override
	protected SparseArray<HashMap<String, String>> getAllMarkers () {

		RoutePointsTable routePointsTable = new RoutePointsTable (this);
		String[] columns = new String[] {
				"latitude",
				"longitude",
				"name",
				"icon_url",
				"server_id",
				"more_info_url",
				"favorite",
				"id",
				"map_id",
				"map_name",
				"description"
				};

		// The array holds route ids, and each one fills a route_id placeholder, so three ids give
		// three placeholders joined by OR.
		String[] routeIds = getIntent().getStringArrayExtra("route_ids");



		// When the extra is missing, no query runs and the method returns whatever data already
		// holds.
		if (routeIds != null)
			data = routePointsTable.select (columns, getSelectionsBySize(routeIds.length), routeIds);


		// The table is closed on both paths, whether or not a query was made.
		routePointsTable.closeDatabase ();
		return data;
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {

		return super.onCreateOptionsMenu (menu);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// The drawer toggle gets the first chance at the item, and only on API level 11 or higher;
		// anything it does not consume goes on to the superclass.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		if (mDrawerToggle !=null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	// Builds a selection with one route_id placeholder per requested route
	private String getSelectionsBySize(int length) {
		String keyId = "route_id";
		String selection= keyId+"=?";
		for (int i = 1; i < length; i++) {
			selection = selection + "OR "+keyId+"=?";
		}
		return selection;
	}

	private void showTip () {
		MyPreferencesManager myPreferencesManager = new MyPreferencesManager(this);
		// The tip screen is shown only while the stored preference is 0, and it opens tip number
		// 2.
		if (myPreferencesManager.loadIntPreferences("tip_tab_key_map") == 0) {
			Intent it = new Intent(this, TipTabActivity.class);
			it.putExtra("tip_key", 2);
			startActivity(it);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + ","+intent);
		if (requestCode == SAVE_POINT_IN_ROUTE){
			if (resultCode == RESULT_OK && markersAdapter != null){
				markersAdapter.refreshListView(mapHelper.sortData(lastLocation, data));
			}
		} else if (requestCode == 174){
			if (resultCode == RESULT_OK){
				if (mapOsmForgeFragment == null){
					return;
				}
				// Routing data for the chosen type is loaded first, so the fragment can take a
				// route request once it reports ready.
				mapOsmForgeFragment.loadGraphStorage(intent.getStringExtra("routingType"));
				// Wait up to 7 seconds for the map fragment before routing
				new Thread(){
					int x = 0;
					@Override
					public void run() {
						// Checks once a second and stops after 7 tries, so it waits about 7
						// seconds at most; an interrupt ends the thread without routing.
						while (!mapOsmForgeFragment.isReady()&&x<7){
							try {
								sleep(1000);
								x++;
							} catch (InterruptedException e) {
								return;
							}
						}
						// Runs after the wait even if the fragment never became ready; any missing
						// coordinate extra defaults to 0.
						mapOsmForgeFragment.readyToRoute(intent.getDoubleExtra("startLat", 0),
								intent.getDoubleExtra("startLng", 0),
								intent.getDoubleExtra("endLat", 0),
								intent.getDoubleExtra("endLng", 0),
								intent.getStringExtra("routingType"));
					}
				}.start();
			}
		}
	}



	@Override
	protected void getAllMarkersAsync() {

	}

	@Override
	public void setTag() {

	}
}
