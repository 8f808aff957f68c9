package com.beldario.cityguides118.map_module.route;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.beldario.cityguides118.database.RoutePointsTable;
import com.beldario.cityguides118.helpers.MarkersHelper;
import com.beldario.cityguides118.map_module.CircleSmallView;
import com.beldario.cityguides118.map_module.CircleView;
import com.beldario.cityguides118.map_module.SuperDirectionsActivity;
import com.beldario.cityguides118.objects.AttrCat;
import com.google.android.gms.maps.GoogleMap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One day route of the user (its id comes as "url", its name as "title") on the map and as a list
 * in the order of the walk. Points are added from the favourites or an attraction category,
 * reordered and removed in the list or the info window; CalcRouteService then counts the walking
 * distances between them on the offline graph, and the screen reloads when it is done; "optimise"
 * has RouteCalcService put them in a shorter order first.
 */
public class RouteMapActivity extends SuperDirectionsActivity {

    public static final String CALC_DISTANCE_COMPLETE = "com.beldario.CALC_DISTANCE_BTW_MARKERS_COMPLETE";
    public static final String CALC_ORDER_COMPLETE = "com.beldario.CALC_MARKERS_ORDER_COMPLETE";
    public final String MAP_TYPE = "Editable";
    private RouteItemsAdapter markersAdapter;
    private BroadcastReceiver distanceReceiver;
    private BroadcastReceiver orderReceiver;

    public RouteMapActivity() {
        mapType = MAP_TYPE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        distanceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshAllPossibleFragments(false, true, false);
                if (markersAdapter != null) markersAdapter.refreshListView();
                if (mapListViewFragment != null && mapListViewFragment.isVisible()) mapListViewFragment.checkNoItemsText();
                if (myMapFragment.isVisible()) myMapFragment.showRouteDistance();
            }
        };
        registerReceiver(distanceReceiver, new IntentFilter(CALC_DISTANCE_COMPLETE));
        // RouteCalcService has put the points in a shorter order: its legs are counted again
        orderReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                calcDistanceBtwMarkers();
            }
        };
        registerReceiver(orderReceiver, new IntentFilter(CALC_ORDER_COMPLETE));
        setBarParams();
    }

    /**
     * Points may have been added on another screen: the distances are counted again, and the
     * screen reloads when they are.
     */
    @Override
    public void onResume() {
        super.onResume();
        calcDistanceBtwMarkers();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(distanceReceiver);
        unregisterReceiver(orderReceiver);
        super.onDestroy();
    }

    public void calcDistanceBtwMarkers() {
        Intent intent = new Intent(this, CalcRouteService.class);
        intent.putExtra("mapId", getIntent().getStringExtra("url"));
        startService(intent);
    }

    /**
     * The points of the route in their order (my_order 0..n-1, which is also their key).
     */
    @Override
    protected SparseArray<HashMap<String, String>> getAllMarkers() {
        RoutePointsTable routePointsTable = new RoutePointsTable(this);
        data = routePointsTable.select(RoutePointsTable.allUserColumns, "map_id=?",
                new String[]{getIntent().getStringExtra("url")}, null, null, "my_order ASC", null);
        routePointsTable.closeDatabase();
        return data;
    }

    /**
     * The whole walk in kilometres; a leg not counted yet counts as 0.
     */
    public String getAllDistance() {
        double distance = 0;
        for (int i = 0; i < data.size(); i++) {
            try {
                distance += Double.parseDouble(data.get(i).get("distance"));
            } catch (Exception e) {
            }
        }
        return new DecimalFormat("#.##").format(distance / 1000);
    }

    /**
     * Where to add points from: the favourites, or one of the attraction categories.
     */
    public void showDialog() {
        final ArrayList<AttrCat> attrCats = new MarkersHelper(this).getAttrCats(appId, appId);
        String[] items = new String[attrCats.size() + 1];
        items[0] = getString(R.string.default_favorite);
        for (int i = 0; i < attrCats.size(); i++) {
            items[i + 1] = attrCats.get(i).catName;
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.default_add))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        if (which == 0) {
                            intent = new Intent(RouteMapActivity.this, FavoriteRouteMapActivity.class);
                        } else {
                            intent = new Intent(RouteMapActivity.this, AttractionsRouteMapActivity.class);
                            intent.putExtra("type_id", attrCats.get(which - 1).catId);
                        }
                        intent.putExtra("route_id", getIntent().getStringExtra("url"));
                        intent.putExtra("map_trigger", mapTrigger);
                        startActivity(intent);
                    }
                })
                .show();
    }

    @Override
    protected void setMyAdapter(Location location, CircleView circleView, CircleSmallView circleSmallView) {
        if (data != null && data.size() > 0) {
            hideCircles();
            showBigCircle(CIRCLE_TYPE_TO_MAP);
            markersAdapter = new RouteItemsAdapter(this, data);
            if (lv != null) lv.setAdapter(markersAdapter);
        }
    }

    @Override
    protected BaseAdapter getMarkersAdapter() {
        return markersAdapter;
    }

    @Override
    protected void showInfoWindow(HashMap<String, String> item, View view, GoogleMap googleMap) {
        if (infoWindowHelper != null)
            infoWindowHelper.showInfoWindowForRoute(item, view, googleMap, data, getIntent().getStringExtra("title"));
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
    protected void getAllMarkersAsync() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.route_map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.route_map_add) {
            showDialog();
            return true;
        }
        if (item.getItemId() == R.id.route_map_optimise) {
            startService(new Intent(this, RouteCalcService.class).putExtra("mapId", getIntent().getStringExtra("url")));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setBarParams() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(titleColor));
            actionBar.setTitle(getIntent().getStringExtra("title"));
            actionBar.setElevation(0);
        }
    }

    @Override
    public void setTag() {
    }
}
