/*
 * Shows the markers of one attraction map as a list sorted by distance, with an optional name
 * filter. getAllMarkers looks up the map id for the type_id intent extra in the map list table of
 * the app's database file, then loads that map's markers into the shared data field, filtered by
 * the current text query when one is set. setMyAdapter wraps the sorted data in a
 * FavoriteRouteAdapter tied to the route id from the intent, and onResume sorts it again with the
 * stored location. The search menu item opens the superclass text query dialog.
 */
package com.beldario.cityguides118.map_module.route;

import android.graphics.drawable.ColorDrawable;
import android.location.Location;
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
import com.beldario.cityguides118.database.MapList;
import com.beldario.cityguides118.database.MarkersTable;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.map_module.CircleSmallView;
import com.beldario.cityguides118.map_module.CircleView;
import com.beldario.cityguides118.map_module.SuperDirectionsActivity;

import java.util.HashMap;

public class AttractionsRouteMapActivity extends SuperDirectionsActivity {

	final String LOG_TAG = "AttractionsRouteMapA";
	public final String MAP_TYPE = "Editable";
	public final boolean isRoute = true;
	public FavoriteRouteAdapter markersAdapter;
	private Location lastLocation;
	/**
	 * Set from the route_id extra in onCreate and passed to both the info window and the adapter;
	 * it is null if the extra is absent.
	 */
	String routeId="";
	/**
	 * A null or empty value means no filter, and the query banner is then hidden.
	 */
	public String textQuery = null;

	public AttractionsRouteMapActivity() {
		mapType = MAP_TYPE;
	}


	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);

		routeId = getIntent().getStringExtra("route_id");

		setBarParams();
	}

	@Override
	protected void showInfoWindow(HashMap<String, String> map, View view, GoogleMap mapView) {
		// Unlike the other map screens, the info window here is built from the marker map and the
		// route id; the view and map arguments are not used.
		if (infoWindowHelper != null) infoWindowHelper.showInfoWindowForFavoriteRoute(map, routeId);
	}

	@Override
	protected BaseAdapter getMarkersAdapter () {
		return markersAdapter;
	}


	@Override
	public void hideInfoWindow () {
		if (infoWindowHelper != null) {
			infoWindowHelper.hideInfoWindow();
		}
	}


	@Override
	protected void setMyAdapter (Location location, CircleView dialCircleBig, CircleSmallView dialCircleSmall) {
		// The location is stored so that onResume can sort the list again in the same way.
		this.lastLocation = location;

		if (data != null && data.size() > 0) {
			hideCircles ();
			showBigCircle(CIRCLE_TYPE_TO_MAP);
			// Only built when data holds rows, so markersAdapter stays null for an empty map and
			// onResume skips its refresh.
			markersAdapter = new FavoriteRouteAdapter (this, mapHelper.sortData(location, data), routeId);
			if (lv != null) lv.setAdapter(markersAdapter);
		}
	}



	@Override
	public void onResume () {
		super.onResume ();
		Log.d (LOG_TAG, "onResume");

		if (markersAdapter != null) markersAdapter.refreshListView(mapHelper.sortData(lastLocation, data));
	}


	@Override
	public void setBarParams () {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled (true);
			actionBar.setDisplayHomeAsUpEnabled (true);
			actionBar.setBackgroundDrawable(new ColorDrawable(titleColor));
			actionBar.setTitle(getString(R.string.default_favorite));
			actionBar.setElevation (0f);
		}

	}



	@Override
	protected SparseArray<HashMap<String, String>> getAllMarkers () {
		boolean textQueryIsOk = false;
		if (textQuery != null && !textQuery.equals("")) {
			// The banner shows the active query only when both views exist, but the filter still
			// applies when they do not.
			if (textQueryTv != null && textQueryLayout != null) {
				textQueryTv.setText(textQuery);
				textQueryLayout.setVisibility(View.VISIBLE);
				textQueryLayout.bringToFront();
			}
			textQueryIsOk = true;
		} else {
			if (textQueryLayout != null)
			textQueryLayout.setVisibility(View.GONE);
		}



		Settings settings = new Settings();
		String dbFileName = settings.getDbFileName(this, appId, LOG_TAG);
		String typeId = getIntent().getStringExtra("type_id");
		MapList mapList = new MapList (this, dbFileName);
		String myMapItemId = "";
		String[] selectionArgs = {typeId};
		String selection = "type_id=?";

		// Finds which map belongs to the requested type; only the first row's map_id is used, and
		// with no match the id stays an empty string.
		SparseArray<HashMap<String, String>> results = mapList.select(new String[] {"map_id"}, selection, selectionArgs);
		mapList.closeDatabase ();
		if (results.size() > 0) {
			myMapItemId = results.get(0).get("map_id");
		}


		MarkersTable markersTable = new MarkersTable(this, dbFileName);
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
		};

		String capitalTextQuery;
		if (textQueryIsOk){
			// Match both the query as typed and with its first letter capitalized
			capitalTextQuery = textQuery.substring(0,1).toUpperCase()+textQuery.substring(1);
			selection = "map_id=? AND (name LIKE ? OR name LIKE ?)";
			selectionArgs = new String[] {myMapItemId, "%"+ textQuery+"%", "%"+ capitalTextQuery+"%"};
			// Both branches order rows by id; distance sorting happens later in setMyAdapter.
			data = markersTable.select(columns, selection, selectionArgs, null, null, "id", null);
		} else {
			selection = "map_id=?";
			selectionArgs = new String[]{myMapItemId};

			data = markersTable.select(columns, selection, selectionArgs, null, null, "id", null);
		}
		markersTable.closeDatabase ();

		return data;
	}

	@Override
	protected void getAllMarkersAsync() {
	}



	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		getMenuInflater().inflate(R.menu.map_listview, menu);
		return super.onCreateOptionsMenu (menu);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId()) {
			case R.id.map_favorite_list_action_bar_search:
				// The search action opens the superclass text query dialog and consumes the event.
				super.showTextQueryDialog();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void setTag() {

	}



	@Override
	public boolean isInfoWindowAdded(){
		return false;
	}
}
