package com.beldario.cityguides118.map_module.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.database.MarkersTable;
import com.beldario.cityguides118.database.RoutePointsTable;
import com.beldario.cityguides118.database.RouteTable;
import com.beldario.cityguides118.database.UserTable;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.map_module.InfoWindowHelper;
import com.google.android.gms.maps.GoogleMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts points into the user's day routes: a route point is a copy of the point's row (from the
 * region database or the user's points) under the route's id, with its place in the route.
 */
public class RoutePointSaveHelper {

    final String LOG_TAG = "RoutePointSaveHelper";

    private Context context;

    public RoutePointSaveHelper(Context context) {
        this.context = context;
    }

    /**
     * Adds the point with this server id at the end of the route; the point is looked up in the
     * region database first, then among the user's points.
     */
    public void savePointByServerId(String serverId, String routeId) {
        String appId = new Settings().getAppId(context);
        MarkersTable markersTable = new MarkersTable(context, new Settings().getDbFileName(context, appId, LOG_TAG));
        SparseArray<HashMap<String, String>> data = markersTable.select(null, "server_id=?", new String[]{serverId});
        markersTable.closeDatabase();
        if (data.size() == 0) {
            UserTable userTable = new UserTable(context);
            data = userTable.select(UserTable.allUserColumns, "server_id=?", new String[]{serverId});
            userTable.closeDatabase();
        }
        if (data.size() == 0) {
            Log.d(LOG_TAG, "server id not found: " + serverId);
            return;
        }
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> entry : data.get(0).entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }
        values.put("map_id", routeId);
        values.put("route_id", routeId);
        RoutePointsTable routePointsTable = new RoutePointsTable(context);
        routePointsTable.createTableIfNotExists();
        values.put("my_order", getPointsCount(routePointsTable, routeId));
        routePointsTable.insert(values);
        routePointsTable.closeDatabase();
    }

    /**
     * The name of the route ("Day 2") that holds the point, or "no route".
     */
    public String getDayByServerId(String serverId) {
        RoutePointsTable routePointsTable = new RoutePointsTable(context);
        SparseArray<HashMap<String, String>> points = routePointsTable.select(new String[]{"map_id"}, "server_id=?", new String[]{serverId});
        routePointsTable.closeDatabase();
        if (points.size() > 0) {
            RouteTable routeTable = new RouteTable(context);
            SparseArray<HashMap<String, String>> routes = routeTable.select(new String[]{"name"}, "id=?", new String[]{points.get(0).get("map_id")});
            routeTable.closeDatabase();
            if (routes.size() > 0) {
                return routes.get(0).get("name");
            }
        }
        return context.getString(R.string.no_route);
    }

    /**
     * Lets the user move the point of route mapId to another day of this app: it goes to the end
     * of that day, the old route is renumbered and the maps redrawn.
     */
    public void showDialogWithDays(final String mapId, String appId, final String serverId, final InfoWindowHelper infoWindowHelper,
                                   final View mapView, final GoogleMap googleMap) {
        RouteTable routeTable = new RouteTable(context);
        final SparseArray<HashMap<String, String>> days = routeTable.select(new String[]{"id", "name"}, "app_id=?", new String[]{appId}, "id");
        routeTable.closeDatabase();
        String[] names = new String[days.size()];
        for (int i = 0; i < days.size(); i++) {
            names[i] = days.get(i).get("name");
        }
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.infowindow_day))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String routeId = days.get(which).get("id");
                        if (routeId.equals(mapId)) {
                            return;
                        }
                        RoutePointsTable routePointsTable = new RoutePointsTable(context);
                        ContentValues values = new ContentValues();
                        values.put("map_id", routeId);
                        values.put("route_id", routeId);
                        values.put("my_order", getPointsCount(routePointsTable, routeId));
                        routePointsTable.update(values, "server_id=? AND map_id=?", new String[]{serverId, mapId});
                        routePointsTable.closeDatabase();
                        infoWindowHelper.updateOrderAfterDrag(mapId, mapView, googleMap, true);
                        // the day label of the info window, where it has one
                        TextView dayTv = (TextView) ((Activity) context).findViewById(R.id.infowindow_day_tv);
                        if (dayTv != null) {
                            dayTv.setText(getDayByServerId(serverId));
                        }
                    }
                })
                .show();
    }

    // the points of a route are numbered 0..n-1, so the next one takes number n
    private int getPointsCount(RoutePointsTable routePointsTable, String routeId) {
        return routePointsTable.select(new String[]{"id"}, "map_id=?", new String[]{routeId}).size();
    }
}
