/*
 * Lists downloadable multi-day routes from a JSON array and, when a row's button is pressed,
 * replaces the current app's stored routes with the chosen one. getView fills each row from the
 * item's title, description and points, where points holds one entry per day. Before replacing
 * anything, the button checks the routes table and asks for confirmation when this app already has
 * routes. The chosen item then passes through exportRouteToDb, createRoute and addPointsToRoute.
 * Old routes and their orphaned points are deleted, and one route named "Day N" is inserted per
 * day and mirrored under the user's Firebase routes node. Each day's server ids are saved as
 * points of that route, and the hosting DownloadRouteActivity is finished.
 */
package com.beldario.cityguides118.map_module.route;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.database.RoutePointsTable;
import com.beldario.cityguides118.database.RouteTable;
import com.beldario.cityguides118.helper.FirebaseUtil;
import com.beldario.cityguides118.objects.Route;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.utils.ColorsManager;

import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DownloadRouteAdapter extends BaseAdapter {
    Context c;
    JSONArray array;
    /**
     * Scopes route queries and deletes to this app whenever the routes table is above version 1;
     * it is read once in the constructor.
     */
    String appId = "";

    public DownloadRouteAdapter(Context context, JSONArray jsonArray){
        c = context;
        array = jsonArray;
        appId = new Settings().getAppId(c);
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is built on every call and the views are looked up again, so recycled
        // rows need no stored tag.
        ViewHolder holder = new ViewHolder();

        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.route_download_item, parent, false);
        }
        holder.titleTv = (TextView) convertView.findViewById(R.id.route_download_item_title);
        holder.descTv = (TextView) convertView.findViewById(R.id.route_download_item_desc);
        holder.countTv = (TextView) convertView.findViewById(R.id.route_download_item_count);
        holder.open = (Button) convertView.findViewById(R.id.route_download_item_open);

        // GET COLOR HERE
        ColorsManager c_manager = new ColorsManager(c);
        MyPreferencesManager pref = new MyPreferencesManager(c);
        holder.open.setBackgroundColor(c_manager.getTitleColor(pref));

        // Non-null items must be JSON objects; any other element type fails the cast below with a
        // ClassCastException.
        final Object item = array.get(position);
        if(item != null){
            JSONObject jsonObject = (JSONObject) item;
            Object title = jsonObject.get("title");
            if (title != null) {
                holder.titleTv.setText(title.toString());
            }
            Object desc = jsonObject.get("description");
            if (desc != null) {
                holder.descTv.setText(desc.toString());
            }
            // points holds one inner array per day, so its size is the day count:
            // [["a","b"],["c"]] shows "Total days: 2".
            Object points = jsonObject.get("points");
            if(points != null){
                JSONArray pointJSONArray = (JSONArray) points;
                holder.countTv.setText("Total days: " + pointJSONArray.size());
            }
        }

        holder.open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteTable routeTable = new RouteTable(c);
                // Creating the table first gives the select below a table to read on a first run.
                routeTable.createTableIfNotExists();

                SparseArray<HashMap<String, String>> routeSelect;
                // Above version 1 only this app's rows count; on version 1 the select has no
                // filter, so any stored route triggers the prompt.
                if(routeTable.getVersion() > 1) {
                    routeSelect = routeTable.select(new String[]{"id"}, "app_id=?", new String[]{appId});
                }
                else {
                    routeSelect = routeTable.select(new String[]{"id"});
                }

                // A download wipes the existing routes, so the user must confirm; the Cancel
                // button closes the dialog and changes nothing.
                if(routeSelect.size() > 0){

                    AlertDialog.Builder alert = new AlertDialog.Builder(c);
                    alert
                            .setMessage(c.getString(R.string.your_route_will_deleted))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(
                                        android.content.DialogInterface dialog, int which) {
                                    exportRouteToDb(item);
                                }
                            })
                            .setNegativeButton(c.getString(R.string.default_cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                android.content.DialogInterface dialog, int which) {
                                        }
                                    });
                    alert.show();
                }
                else {
                    exportRouteToDb(item);
                }



            }
        });

        return convertView;
    }

    /**
     * Sends an analytics event when the host is DownloadRouteActivity, then extracts the points
     * array and hands it to createRoute; a null item or a missing points key leaves points null.
     */
    private void exportRouteToDb(Object item){
        // ANALYTIC EVENT
        if(c instanceof DownloadRouteActivity) {
            ((DownloadRouteActivity) c).sendEvent("route activity", "download", "download press = " + c.getPackageName());
        }

        JSONArray points = null;
        if(item != null){
            JSONObject jsonObject = (JSONObject) item;
            Object title = jsonObject.get("title");
            String titleStr = null;
            if (title != null) {
                titleStr = title.toString();
            }
            Object desc = jsonObject.get("description");
            String descStr = null;
            if (desc != null) {
                descStr = desc.toString();
            }
            Object pointsObject = jsonObject.get("points");
            if(pointsObject != null){
                points = (JSONArray) pointsObject;
            }
        }
        createRoute(points);
    }

    private void createRoute(JSONArray points){
        // With no points nothing is deleted, so an item without days leaves the stored routes
        // untouched.
        if(points == null) return;
        RouteTable routeTable = new RouteTable(c);

        // DELETE ALL DATA FROM TABLE
        if(routeTable.getVersion() > 1)
            routeTable.delete("app_id=?", new String[]{appId});
        else
            routeTable.delete();

        RoutePointsTable routePointsTable = new RoutePointsTable(c);
        // The points of the routes just deleted go with them; other apps' routes keep theirs.
        if(routePointsTable.isTableExists())
            routePointsTable.delete("map_id NOT IN (SELECT id FROM routes)", null);
        routePointsTable.closeDatabase();

        // the signed-in user's list of routes (RouteActivity's) is replaced too, keyed by route id
        String userId = FirebaseUtil.getUserId();
        // The remote path is routes/<userId>/<appId>; when getUserId returns null, no remote copy
        // is read or written.
        DatabaseReference userRoutes = userId == null ? null : FirebaseDatabase.getInstance().getReference().child("routes").child(userId).child(appId);
        // Removing the whole node before the loop leaves the remote list holding exactly the new
        // days.
        if (userRoutes != null) userRoutes.removeValue();

        // CREATE ROUTES
        for(int i = 0; i < points.size(); i++){
            ContentValues routeValues = new ContentValues();
            // Days are numbered from 1, so index 0 becomes "Day 1" and index 2 becomes "Day 3".
            routeValues.put("name", "Day " + (i + 1));
            routeValues.put("type", "user");
            if(routeTable.getVersion() > 1)
                routeValues.put("app_id", appId);
            long routeId = routeTable.insert(routeValues);
            // The local row id returned by insert becomes the remote key, so both copies share
            // route ids.
            if (userRoutes != null) userRoutes.child(String.valueOf(routeId)).setValue(new Route("Day " + (i + 1), "user"));
        }
        // Closed here because addPointsToRoute opens its own RouteTable.
        routeTable.closeDatabase();

        addPointsToRoute(points);
    }

    /**
     * Pairs each stored route of this app with the day array at the same index and saves every
     * server id of that day into it, then finishes DownloadRouteActivity.
     */
    private void addPointsToRoute(JSONArray points){
        RoutePointSaveHelper saveHelper = new RoutePointSaveHelper(c);

        RouteTable routeTable = new RouteTable(c);

        SparseArray<HashMap<String, String>> routes;
        if(routeTable.getVersion() > 1)
            routes = routeTable.select(new String[]{"id"}, "app_id=?", new String[]{appId});
        else
            routes = routeTable.select(new String[]{"id"});

        routeTable.closeDatabase();

        // If the number of stored routes differs from the number of days, nothing is saved and the
        // activity stays open; for example, 3 days against 4 rows aborts here.
        if(routes.size() != points.size())
            return;

        for(int i = 0; i < points.size(); i++){
            Object dayPoints = points.get(i);
            // The pairing is purely positional: day i goes to whichever route sits at index i of
            // the select result.
            String route_id = routes.get(i).get("id");
            if(dayPoints != null){
                JSONArray pointsArray = (JSONArray) dayPoints;
                for(int j = 0; j < pointsArray.size(); j++){
                    Object oneDayPoint = pointsArray.get(j);
                    if(oneDayPoint != null){
                        // Each day entry is a server id, and its string form is passed with the
                        // route id to RoutePointSaveHelper.
                        String serverId = oneDayPoint.toString();
                        saveHelper.savePointByServerId(serverId, route_id);
                    }
                }
            }
        }

        // CLOSE ACTIVITY
        if(c instanceof DownloadRouteActivity){
            ((DownloadRouteActivity) c).finish();
        }
    }

    static class ViewHolder{
        TextView titleTv;
        TextView descTv;
        TextView countTv;
        Button open;
    }
}
