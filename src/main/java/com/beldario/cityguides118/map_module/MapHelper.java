/*
 * Turns marker records, each a string map with keys such as latitude, longitude and recommended,
 * into results the map and list can use. sortData pairs each record with its distance from a
 * location and sorts the array, getMarkersInBounds picks the records inside the visible Mapsforge
 * or Google Maps area up to a count limit, and isPointInMap tests a point against border
 * preferences. getLat and getLng are the shared parsers every path uses, and they read missing or
 * malformed coordinates as 0. getPointTypeByServerId chains two database lookups to find the name
 * of the map a marker belongs to.
 */
package com.beldario.cityguides118.map_module;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.beldario.cityguides118.database.MapList;
import com.beldario.cityguides118.database.MarkersTable;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.Prefs;
import com.beldario.cityguides118.helper.Settings;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.mapsforge.core.model.BoundingBox;

public class MapHelper {
	/**
	 * Read by sortData to get the list sort type; it stays null after the no-argument constructor,
	 * and sorting then uses type 0.
	 */
	private MyPreferencesManager myPreferencesManager;

	/**
	 * The most records getMarkersInBounds keeps for each map kind; the check runs before each add,
	 * so collection stops once the count exceeds the limit.
	 */
	private static final int LIMIT_GOOGLE = 50;
	private static final int LIMIT_MAPSFORGE = 50;
	private static final int LIMIT_ATTRACTIONS = 20;

	private static final String LOG_TAG = "MapHelper";

	public MapHelper(MyPreferencesManager myPreferencesManager) {
		this.myPreferencesManager = myPreferencesManager;
	}

	public MapHelper() {}

	// Builds the sorted array of markers, with distances (km) from the given location
	public MarkersSorted[] sortData(Location l, SparseArray<HashMap<String, String>> data){
		// Stays 0 when there is no preferences manager; the list fragment saves 0 for rating, 1
		// for distance and 2 for name under this key.
		int sortType = 0;

		if (myPreferencesManager!=null) {
			sortType = myPreferencesManager.loadIntPreferences("maplist_sort_type");

			Log.d(LOG_TAG, "sortType = " + sortType);
		} else {
			Log.d(LOG_TAG, "myPreferencesManager == null, sortType = " + sortType);
		}

		if (data == null) return null;

		MarkersSorted[] markersUnSortedArray = new MarkersSorted[data.size()];
		// The sort type goes into a static field of MarkersSorted before the sort, so every
		// instance shares it and the latest call decides it.
		MarkersSorted.sortType = sortType;
		Log.d(LOG_TAG, "data.size() = " + data.size());
		for (int i = 0; i < data.size(); i++) {
			// Items are looked up by key i, so data is expected to be keyed 0..size-1, as
			// getMarkersInBounds builds it; a missing key gives a null item, which getLat and
			// getLng read as 0.
			HashMap<String, String> item = data.get(i);
			Location itemLocation = new Location("itemLocation");
			itemLocation.setLatitude(getLat(item));
			itemLocation.setLongitude(getLng(item));
			float distance = 0;
			// distanceTo returns metres, so the division gives kilometres, e.g. 2500 m becomes
			// 2.5; with no current location every distance stays 0.
			if (l != null) distance = l.distanceTo(itemLocation) / 1000;
			String s = item.get("recommended");
			boolean isRecommended = false;
			if (s!=null) {
				// Only the exact string "1" marks an item as recommended.
				isRecommended = s.equals("1");
			}
			markersUnSortedArray[i] = new MarkersSorted(item, distance, isRecommended);
		}
		
		// Uses the natural ordering of MarkersSorted reversed, so the highest-ranked entries come
		// first.
		Arrays.sort(markersUnSortedArray, Collections.reverseOrder());
		
		Log.d(LOG_TAG, "markersUnSortedArray = " + markersUnSortedArray.length);

		return markersUnSortedArray;
	}

	public static boolean isPointInMap(double lat, double lng) {
		String left_border = Prefs.getLeftBorder();
		String bot_border = Prefs.getBottomBorder();
		String right_border = Prefs.getRightBorder();
		String top_border = Prefs.getTopBorder();

		double left = 0;
		double bot = 0;
		double right = 0;
		double top = 0;

		// An empty or unparseable border is read as 0.
		if (!left_border.equals(""))
			try {
				left = Double.parseDouble(left_border);
			} catch (NumberFormatException e) {
				left = 0;
			}
		if (!bot_border.equals(""))
			try {
				bot = Double.parseDouble(bot_border);
			} catch (NumberFormatException e) {
				bot = 0;
			}
		if (!right_border.equals(""))
			try {
				right = Double.parseDouble(right_border);
			} catch (NumberFormatException e) {
				right = 0;
			}
		if (!top_border.equals(""))
			try {
				top = Double.parseDouble(top_border);
			} catch (NumberFormatException e) {
				top = 0;
			}

		// The comparisons are strict, so a point on a border counts as outside; e.g. left 30,
		// right 31, bot 59, top 60 accepts (59.5, 30.5) but not (60, 30.5).
		return left < lng && lng < right && bot < lat && lat < top;
	}

	public SparseArray<HashMap<String, String>> getMarkersInBounds(
			SparseArray<HashMap<String, String>> data, BoundingBox bb,
			LatLngBounds bounds, boolean isAttraction) {
		SparseArray<HashMap<String, String>> newData = new SparseArray<HashMap<String, String>>();

		// A Mapsforge box with zero height or width returns an empty result at once.
		if (bb != null && (bb.minLatitude == bb.maxLatitude || bb.minLongitude == bb.maxLongitude)) {
			return newData;
		}

		for (int i = 0; i < data.size(); i++) {
			HashMap<String, String> item = data.get(i);
			double lat = getLat(item);
			double lng = getLng(item);

			if (bb != null) {
				if (bb.contains(lat, lng)) {

					int limit = LIMIT_MAPSFORGE;
					if (isAttraction) limit = LIMIT_ATTRACTIONS;

					if (newData.size() > limit) break;

					// Appending under the current size keeps the keys dense from 0, which sortData
					// relies on.
					newData.append(newData.size(), item);
				}
			}
			if (bounds != null) {
				if (bounds.contains(new LatLng(lat, lng))) {
					int limit = LIMIT_GOOGLE;
					if (isAttraction) limit = LIMIT_ATTRACTIONS;

					if (newData.size() > limit) break;

					newData.append(newData.size(), item);
				}
			}
		}

		Log.d(LOG_TAG, "newData.size() = " + newData.size());
		return newData;
	}

	/**
	 * Returns 0 for a null item, a missing latitude key or a value that does not parse as a
	 * double.
	 */
	public static double getLat(HashMap<String, String> item) {
		if (item != null) {
			String latstr = item.get("latitude");
			if (latstr != null)
				try {
					return Double.parseDouble(latstr);
				} catch (NumberFormatException e) {
					return 0;
				}
		}
		return 0;
	}

	public static double getLng(HashMap<String, String> item) {

		if (item != null) {
			String lngstr = item.get("longitude");
			if (lngstr != null)
				try {
					return Double.parseDouble(lngstr);
				} catch (NumberFormatException e) {
					return 0;
				}
		}
		return 0;
	}

	public String getPointTypeByServerId(Context context, String serverId, String locale, String cityName) {
		String title = "";

		Settings settings = new Settings();
		String dbFileName = settings.getDbFileName(context, cityName, "MapHelper");
		MarkersTable markersTable = new MarkersTable(context, dbFileName);
		// The result stays an empty string when serverId is null or empty, when no marker has that
		// server_id, or when the map list table is missing or has no row for the map_id.
		if (serverId != null && !serverId.equals("")) {
			String[] what = new String[] {"map_id"};
			String where = "server_id=?";
			String[] whereArgs = new String[]{serverId};
			SparseArray<HashMap<String, String>> markers = markersTable.select(what, where, whereArgs);
			if (markers.size() > 0) {
				String mapId = markers.get(0).get("map_id");
				if (!mapId.equals("")) {
					MapList mapList = new MapList(context, dbFileName);
					if (mapList.isTableExists()) {
						// Map names are stored in one column per locale, e.g. locale "en" reads
						// map_name_en.
						String[] whatFavCat = new String[] {"map_name_" + locale};
						String whereFavCat = "map_id=?";
						String[] whereArgsFavCat = new String[]{mapId};
						SparseArray<HashMap<String, String>> catRes = mapList.select(whatFavCat, whereFavCat, whereArgsFavCat, null, null, null, null);
						if (catRes.size() > 0) {
							title = catRes.get(0).get("map_name_" + locale);
						}
					}
					mapList.closeDatabase();

				}
			}
		}

		// Runs on every path, so the markers database is closed even when no lookup was made.
		markersTable.closeDatabase();

		return title;
	}

}
