/*
 * Computes walking distances between the consecutive points of a route map in the background,
 * using offline GraphHopper road data, and writes them back to the route points table.
 * onHandleIntent reads the points of the given map in my_order order and stores, on each point,
 * the distance to the next point. The road graph is loaded lazily on the first distance request
 * and then kept in tmpHopp for the rest of the run. A broadcast announces completion so that
 * listeners can reload the distances.
 */
package com.beldario.cityguides118.map_module.route;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.graphhopper.GHRequest;
import com.graphhopper.GraphHopper;
import com.beldario.cityguides118.database.RoutePointsTable;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.mapbinder.MyPreferencesManager;

import java.io.File;
import java.util.HashMap;

public class CalcRouteService extends IntentService {



    /**
     * Stays null until the first generateDistance call loads the graph, and is reused for every
     * later pair.
     */
    GraphHopper tmpHopp ;
    final String ROUTING_TYPE  = "foot", LOG_TAG = "CalcRouteService";

    public CalcRouteService() {
        super("CalcRouteService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(LOG_TAG, "Начинаем расчет растояния");
        String  mapId = intent.getStringExtra("mapId");
        // Without a map id the service stops before touching the database, and no completion
        // broadcast is sent.
        if (mapId==null) return;
        RoutePointsTable routePointsTable = new RoutePointsTable(this);
        SparseArray<HashMap<String, String>> routePoints = routePointsTable.select(new String[]{"name", "id", "latitude", "longitude"}, "map_id=?", new String[]{mapId}, "my_order ASC");
        ContentValues contentValues = null;
        for (int i = 0; i < routePoints.size(); i++) {
            HashMap<String, String> fromMarker = routePoints.get(i), toMarker;
            // The last point is paired with the first one
            if (i+1 < routePoints.size()){
                toMarker = routePoints.get(i+1);
            } else {
                toMarker = routePoints.get(0);
            }
            double fromMarkerLat = Double.valueOf(fromMarker.get("latitude"));
            double fromMarkerLng = Double.valueOf(fromMarker.get("longitude"));
            double toMarkerLat = Double.valueOf(toMarker.get("latitude"));
            double toMarkerLng = Double.valueOf(toMarker.get("longitude"));
            
            // A failure gives an empty string, which is stored as the distance instead of a
            // number.
            String distance = generateDistance(fromMarkerLat, fromMarkerLng, toMarkerLat, toMarkerLng);

            contentValues = new ContentValues();
            contentValues.put("distance", distance);

            Log.d(LOG_TAG, "От " + fromMarker.get("name"));
            Log.d(LOG_TAG, "до " + toMarker.get("name"));
            Log.d(LOG_TAG, "расстояние равно= " + distance);

            // The distance is stored on the starting point of each pair, keyed by its id column.
            routePointsTable.update(contentValues, "id=?", new String[]{fromMarker.get("id")});
        }

        // Overwrites the wrap-around distance from the last point back to the first with 0, so a
        // route ends at its last point.
        if (routePoints.size() > 0) {
            contentValues = new ContentValues();
            HashMap<String, String> lastRouteMarker = routePoints.get(routePoints.size()-1);
            contentValues.put("distance", 0);
            routePointsTable.update(contentValues, "id=?", new String[]{lastRouteMarker.get("id")});
        }
        routePointsTable.closeDatabase();

        // Sent even when the map had no points, so listeners always get a completion signal for a
        // non-null map id.
        Intent broadcastIntent = new Intent("com.beldario.CALC_DISTANCE_BTW_MARKERS_COMPLETE");
        sendBroadcast(broadcastIntent);
    }
    private void loadGraphStorage() {
        String mapName = new MyPreferencesManager(this).loadStringPreferences("offline_map_name");
        // For example, a stored name "city.zip" becomes "city", so the graph loads from the folder
        // "city-gh/" under the helper folder, from the path city-gh/city.
        mapName = mapName.replaceAll(".zip", "");
        tmpHopp = new GraphHopper().forMobile();
        File mapDirectory ;
        if (ROUTING_TYPE.equals("car")){
            Log.d(LOG_TAG, "Auto");
            mapDirectory = new File(new Helper(this).getZenrafenFolder());
        } else {
            Log.d(LOG_TAG, "Foot");
            mapDirectory = new File(new Helper(this).getZenrafenFolder() + mapName + "-gh/");
        }
        File roads = new File (mapDirectory, mapName);
        tmpHopp.load(roads.getAbsolutePath());
    }
    /**
     * Returns the shortest road distance as GraphHopper reports it (in metres), turned into a
     * string; both a failed graph load and a failed route give an empty string.
     */
    private String generateDistance(double fromMarkerLat, double fromMarkerLng, double toMarkerLat, double toMarkerLng){
        if (tmpHopp == null) {
            try {
                loadGraphStorage();
            } catch (Exception e){
                Log.d(LOG_TAG, "Неудалось подключить карту");
                return "";
            }
        }

		Log.d(LOG_TAG, "fromLat= "+fromMarkerLat);
		Log.d(LOG_TAG, "fromLon= "+fromMarkerLng);
        Log.d(LOG_TAG, "toLat= "+toMarkerLat);
        Log.d(LOG_TAG, "toLon= "+toMarkerLng);
        
        GHRequest req;
        String distance = "";
        try {
            req = new GHRequest(fromMarkerLat, fromMarkerLng, toMarkerLat, toMarkerLng).
            		setAlgorithm("dijkstrabi");
            distance = String.valueOf(tmpHopp.route(req).getBest().getDistance());
        } catch (Exception e){
            Log.d(LOG_TAG, "Ошибка при прокладке маршрута");
            return "";
        }
        return distance;
    }
}
