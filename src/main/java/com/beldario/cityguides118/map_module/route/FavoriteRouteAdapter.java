/*
 * Lists favorite markers sorted by distance so the user can add them to one route. The constructor
 * fixes the state shared by all rows: the title color, the app id and a single map name taken from
 * the first item's map_id. That map name is shown as the type on every row. Each getView call
 * fills in the name, distance, icon and type, then asks checkItemInRoute whether the point's
 * server id already belongs to any route. Tapping a row calls addPointToRoute, which either saves
 * the point to routeId through RoutePointSaveHelper or warns that it was already added.
 */
package com.beldario.cityguides118.map_module.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.database.MapList;
import com.beldario.cityguides118.database.RoutePointsTable;
import com.beldario.cityguides118.database.RouteTable;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.map_module.FavoriteHelper;
import com.beldario.cityguides118.map_module.MarkersSorted;
import com.beldario.cityguides118.map_module.SuperMapActivity;
import com.beldario.cityguides118.utils.ColorsManager;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;

public class FavoriteRouteAdapter extends BaseAdapter{
    final String LOG_TAG = "MarkersAdapter";
    Context c;
    MarkersSorted[] array;
    int mainColor;
    String itemTypeText = "";
    RoutePointSaveHelper routePointSaveHelper;
    String appId = "";
    FavoriteHelper favoriteHelper;
    /**
     * This is the route every tapped point is saved into, while duplicate checks look across all
     * routes.
     */
    String routeId = "";

    public FavoriteRouteAdapter(Context context, MarkersSorted[] data, String tmpRouteId){
        c = context;
        array = data;
        routeId = tmpRouteId;

        routePointSaveHelper = new RoutePointSaveHelper(c);

        // GET COLOR HERE
        ColorsManager c_manager = new ColorsManager(c);
        MyPreferencesManager pref = new MyPreferencesManager(c);
        mainColor = c_manager.getTitleColor(pref);

        // GET APPID
        Settings settings = new Settings();
        appId = settings.getAppId(c);

        // GET HEADER INFORMATION
        MapList mapDB = new MapList(c, new Settings().getDbFileName(c, appId, LOG_TAG));
        // The map name comes only from the first item, so every row shows that map's name; an
        // empty or null array leaves the type blank.
        String map_id = "";
        if(array != null && array.length > 0)
            map_id = array[0].item.get("map_id");
        if(mapDB.isTableExists()) {
            if(map_id != null && !map_id.equals("")) {
                // The first matching row's map_name is used; with no match itemTypeText stays
                // empty.
                SparseArray<HashMap<String, String>> candidate = mapDB.select(new String[]{"map_name"}, "map_id=?", new String[]{map_id}, null, null, null, null);
                mapDB.closeDatabase();
                if(candidate != null && candidate.size() > 0){
                    itemTypeText = candidate.get(0).get("map_name");
                }
            }
        }

        favoriteHelper = new FavoriteHelper(c, R.drawable.ic_star_black_36dp, R.drawable.ic_star_border_black_36dp);
    }

    /**
     * Swaps in a newly sorted array; notifyDataSetChanged makes visible rows run getView again,
     * which repeats the route lookup.
     */
    public void refreshListView(MarkersSorted[] data) {
        array = data;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return array.length;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();

        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.favorite_route_adapter, parent, false);
        }
        holder.title = (TextView) convertView.findViewById(R.id.favorite_route_adapter_title);
        holder.cite = (TextView) convertView.findViewById(R.id.favorite_route_adapter_cite);
        holder.itemType = (TextView) convertView.findViewById(R.id.favorite_route_adapter_type);
        holder.icon = (ImageView) convertView.findViewById(R.id.favorite_route_adapter_icon);
        holder.open = (TextView) convertView.findViewById(R.id.favorite_route_adapter_add);
        holder.routeNumber = (TextView) convertView.findViewById(R.id.favorite_route_adapter_route_number);

        final HashMap<String, String> item = array[position].item;

        // Rows with no item map are returned as inflated, with no colors, texts or click handler
        // set.
        if(item == null) return convertView;

        // CHANGE COLOR
        holder.open.setBackgroundColor(mainColor);

        Object name = item.get("name");
        if(name != null){
            holder.title.setText(name.toString());
        }

        // A distance of exactly 0 leaves the distance text as it was.
        if(array[position].distance != 0) {
            float distance;
            // For US or UK locales the value, labelled as kilometres in the other branch, is
            // divided by 1.609344: 5.0 prints as 3.11 miles, and elsewhere the same value prints
            // as 5.00 kilometres.
            if(Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("UK")){
                distance = (float) ((array[position].distance)/1.609344);
                holder.cite.setText(String.format("%.2f", distance) + " " + c.getString(R.string.default_mills));
            }
            else {
                holder.cite.setText(String.format("%.2f", array[position].distance) + " " + c.getString(R.string.default_kilometers));
            }
            holder.cite.setTextColor(mainColor);
        }

        // Runs before the click handler is set, so the button already shows either the route name
        // or the add label.
        checkItemInRoute(holder, item.get("server_id"));

        String iconURL = item.get("icon_url");
        if(iconURL != null && !iconURL.equals("")) {
            holder.icon.setVisibility(View.VISIBLE);
            // Picasso loads the image asynchronously and shows the placeholder until it arrives;
            // rows with a null or empty URL hide the icon instead.
            Picasso.with(c)
                    .load(iconURL)
                    .placeholder(R.drawable.ic_noimage_small)
                    .into(holder.icon);
        }
        else {
            holder.icon.setVisibility(View.GONE);
        }

        Log.d(LOG_TAG, "Point 9");

        // Setting an empty text when there is no map name matters because convertView may still
        // hold text from another row.
        if(itemTypeText!= null && !itemTypeText.equals("")) {
            holder.itemType.setText(itemTypeText);
        }
        else {
            holder.itemType.setText("");
        }

        // The whole row is the tap target, and holder is final so the handler can refresh this
        // row's labels after saving.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPointToRoute(item, holder);
            }
        });

        return convertView;
    }

    /**
     * Finds the point by server id in the route points table, creating that table first if it is
     * absent. The first match's map_id is the route id, and that route's name goes into both
     * labels while the button turns gray. With no match, the labels show the no-route and add
     * strings. A match whose route is not found leaves the labels unchanged.
     */
    private void checkItemInRoute(ViewHolder holder, String server_id){
        RoutePointsTable pointsTable = new RoutePointsTable(c);
        pointsTable.createTableIfNotExists();
        SparseArray<HashMap<String, String>> pointCandidate = pointsTable.select(new String[]{"map_id"}, "server_id=?", new String[]{server_id});
        if(pointCandidate.size() > 0){
            Log.d(LOG_TAG, "Point 5");
            HashMap<String, String> map = pointCandidate.get(0);
            RouteTable routeTable = new RouteTable(c);
            SparseArray<HashMap<String, String>> routeCandidate;
            // The app_id filter is added only when the points table, not the routes table, reports
            // a version above 1.
            if(pointsTable.getVersion() > 1) {
                routeCandidate = routeTable.select(new String[]{"name"}, "id=? AND app_id=?", new String[]{map.get("map_id"), appId});
            }
            else {
                routeCandidate = routeTable.select(new String[]{"name"}, "id=?", new String[]{map.get("map_id")});
            }
            routeTable.closeDatabase();
            if(routeCandidate.size() > 0){
                // The name is upper-cased for display, so "Day 2" shows as "DAY 2".
                holder.routeNumber.setText(routeCandidate.get(0).get("name").toUpperCase());
                holder.open.setText(routeCandidate.get(0).get("name").toUpperCase());
                holder.open.setBackgroundColor(Color.GRAY);
            }
        }
        else {
            holder.routeNumber.setText(c.getString(R.string.no_route).toUpperCase());
            holder.open.setText(c.getString(R.string.default_add));
        }
    }

    /**
     * Notifies a SuperMapActivity host first, then adds the point only if its server id appears in
     * no route at all; otherwise an OK-only dialog says it was already added.
     */
    private void addPointToRoute(HashMap<String, String> item, ViewHolder holder){
        if(c instanceof SuperMapActivity)
            ((SuperMapActivity) c).saveMapTriggerForAddPointToRoute();

        RoutePointsTable routePointsTable = new RoutePointsTable(c);
        SparseArray<HashMap<String, String>> selectResult = routePointsTable.select(new String[]{"id"}, "server_id=?", new String[]{item.get("server_id")});
        if(selectResult.size() == 0){
            String server_id = item.get("server_id");
            routePointSaveHelper.savePointByServerId(server_id, routeId);
            // Re-running the lookup updates this row's button and label from the database without
            // rebuilding the list.
            checkItemInRoute(holder, server_id);
        }
        else{
            AlertDialog.Builder alert = new AlertDialog.Builder(c);
            alert
                    .setMessage(c.getString(R.string.point_already_added_to_route))
                    .setPositiveButton(c.getString(R.string.default_ok),new DialogInterface.OnClickListener() {
                        public void onClick(android.content.DialogInterface dialog, int which) {
                        }
                    });
            alert.show();
        }
    }

    private void open(HashMap<String, String> map){
        if(c instanceof SuperMapActivity)
            ((SuperMapActivity) c).saveMapTriggerForAddPointToRoute();

        RoutePointsTable routePointsTable = new RoutePointsTable(c);
        SparseArray<HashMap<String, String>> selectResult = routePointsTable.select(new String[]{"id"}, "server_id=?", new String[]{map.get("server_id")});
        if(selectResult.size() == 0){
            // ANALYTIC EVENT
            if(c instanceof SuperMapActivity)
                ((SuperMapActivity) c).sendEvent("route activity", "add", "add from list");

            Intent intent = new Intent();
            intent.putExtra("latitude", Float.valueOf(map.get("latitude")));
            intent.putExtra("longitude", Float.valueOf(map.get("longitude")));
            intent.putExtra("search_server_id", map.get("server_id"));
            Activity activity =((Activity) c);
            activity.setResult(activity.RESULT_OK, intent);
            activity.finish();
        }
        else{
            AlertDialog.Builder alert = new AlertDialog.Builder(c);
            alert
                    .setMessage(c.getString(R.string.point_already_added_to_route))
                    .setPositiveButton(c.getString(R.string.default_ok),new DialogInterface.OnClickListener() {
                        public void onClick(android.content.DialogInterface dialog, int which) {
                        }
                    });
            alert.show();
        }
    }

    static class ViewHolder{
        TextView title;
        TextView cite;
        TextView itemType;
        ImageView icon;
        TextView open;
        ImageView recommendedBookmark;
        TextView routeNumber;
    }
}
