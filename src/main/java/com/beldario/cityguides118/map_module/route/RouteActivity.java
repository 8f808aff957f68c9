/*
 * Lists the current user's planned routes for this app, read once from the Firebase path
 * routes/userId/appId, and lets the user open one on a map, add a point to one, delete one or view
 * all of them together. onCreate builds the helpers and views, and getRoutes fills the shared
 * routeItems list and then calls updateAdapter. updateAdapter either hands that list to
 * RouteAdapter or shows the empty-state tip. Click handlers index routeItems by list position, so
 * the list and the adapter must hold the same entries in the same order. When started with
 * is_selectable_action, a tap adds the point named by server_id to the chosen route and returns
 * RESULT_OK instead of opening a map.
 */
package com.beldario.cityguides118.map_module.route;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.ads.AdsHelper;
import com.beldario.cityguides118.database.RoutePointsTable;
import com.beldario.cityguides118.database.RouteTable;
import com.beldario.cityguides118.helper.AdmobUtil;
import com.beldario.cityguides118.helper.FirebaseUtil;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.helper.SubActivity;
import com.beldario.cityguides118.helper.TipRightCornerActivity;
import com.beldario.cityguides118.helpers.RoutesHelper;
import com.beldario.cityguides118.interfaces.OnRoute;
import com.beldario.cityguides118.objects.Route;
import com.beldario.cityguides118.objects.RouteItem;
import com.beldario.cityguides118.utils.ColorsManager;
import com.beldario.cityguides118.views.BigCircleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Экран выбора запланированных маршрутов. Отсюда пользователь может создать маршрут, посмотреть все
 * точки на карте, или выбрать один их маршрутов, чтобы посмотреть как проходит маршрут на карте.
 */

public class RouteActivity extends SubActivity implements OnRoute {

    private final static String LOG_TAG = "RouteActivity";
    ListView listView;
    private Button downloadButton;
    private TextView tipTextTv;
    private LinearLayout tipLayout;
    /**
     * Empty until onCreate reads it; it is the per-app level of the Firebase route path and the
     * filter for RouteTable rows.
     */
    String appId = "";
    /**
     * Theme color for the action bar, the create button and the map circle's pressed state; it
     * must be set before setBarParams runs.
     */
    int titleColor = 0;
    private RouteAdapter routeAdapter;
    /**
     * Backing list for the ListView; getRoutes clears and refills this same instance, which the
     * adapter also receives, so a refresh reaches both.
     */
    private ArrayList<RouteItem> routeItems = new ArrayList<>();
    private DatabaseReference mDatabase;
    /**
     * Null or empty when FirebaseUtil gives no user; getRoutes and deleteDay then return without
     * touching the database.
     */
    @Nullable
    private String userId = null;
    private RoutesHelper routesHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appId = new Settings().getAppId(this);
        titleColor = new ColorsManager(this).getTitleColor(myPreferencesManager);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // The user id is read before RoutesHelper is built because the helper receives it.
        userId = FirebaseUtil.getUserId();

        routesHelper = new RoutesHelper(this, appId, userId);

        setContentView(R.layout.route);
        // Runs after titleColor is computed and the layout is set, since it colors the action bar
        // with titleColor.
        setBarParams();

        Intent intent = getIntent();
        // These extras choose the mode: true means the screen was opened to pick a route for the
        // point identified by serverId.
        final boolean isSelectableAction = intent.getBooleanExtra("is_selectable_action", false);
        final String serverId = intent.getStringExtra("server_id");

        // The read is asynchronous, and its result is applied through updateAdapter, which uses
        // the views and the adapter set up below.
        getRoutes();

        downloadButton = (Button) findViewById(R.id.route_download);
        tipTextTv = (TextView) findViewById(R.id.route_tip_text);
        Button tipEditTv = (Button) findViewById(R.id.route_tip_create);
        tipEditTv.setBackgroundColor(titleColor);
        tipLayout = (LinearLayout) findViewById(R.id.route_tip_layout);
        tipEditTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editRoutePress();
            }
        });

        BigCircleView mapCircle = (BigCircleView) findViewById(R.id.route_map_circle);
        mapCircle.setImageResource(R.drawable.ic_map_white_24dp);
        mapCircle.setPressedBackground(titleColor);
        // Keeps the floating map circle drawn above its sibling views.
        mapCircle.bringToFront();
        mapCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RouteActivity.this, AllPointsMapActivity.class);
                intent.putExtra("map_trigger", "online_map");
                // Sends every route key so the map can show all points; with no routes the
                // route_ids extra is left out. For example, keys a and b become a String array of
                // length 2.
                if (routeItems != null && routeItems.size() > 0) {
                    ArrayList<String> ids = new ArrayList<>();
                    for (int i = 0; i < routeItems.size(); i ++) {
                        ids.add(routeItems.get(i).getKey());
                    }
                    intent.putExtra("route_ids", ids.toArray(new String[ids.size()]));
                }
                startActivity(intent);
            }
        });

        listView = (ListView) findViewById(R.id.route_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes routeItems directly because the adapter shows this same
                // list in the same order.
                RouteItem routeItem = routeItems.get(position);
                if (isSelectableAction) {
                    sendEvent("route activity", "routes list", "add point to route");
                    // In pick mode the point is saved to the tapped route and the screen closes
                    // with RESULT_OK so the caller knows a route was chosen.
                    savePoint(serverId, routeItem.getKey());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    sendEvent("route activity", "routes list", "open route");
                    Intent routeMapIntent = new Intent(RouteActivity.this, RouteMapActivity.class);
                    // The Firebase key of the route is passed as the url extra and identifies the
                    // route for RouteMapActivity.
                    routeMapIntent.putExtra("url", routeItem.getKey());
                    routeMapIntent.putExtra("title", routeItem.getName());
                    routeMapIntent.putExtra("map_trigger", "online_map");
                    startActivity(routeMapIntent);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RouteItem routeItem = routeItems.get(position);
                final String dayId = routeItem.getKey();
                showDeleteDayDialog(dayId);
                // Returning true consumes the long press so the item click handler does not also
                // fire.
                return true;
            }
        });

        routeAdapter = new RouteAdapter(this, routeItems);
        listView.setAdapter(routeAdapter);

        loadAds();
    }

    /**
     * Adds a banner only when AdsHelper reports that ads are needed and an ad unit id was set for
     * the route screen; in every other case the container is hidden. The null checks let a layout
     * without route_adView pass through.
     */
    private void loadAds() {
        RelativeLayout adViewL = (RelativeLayout) findViewById(R.id.route_adView);
        AdsHelper adsHelper = new AdsHelper(false, false, this);
        if (adsHelper.isNeedShowAds(this)) {
            AdView adView = new AdView(RouteActivity.this);
            adView.setAdSize(AdSize.BANNER);
            boolean adViewFound = adsHelper.setAdViewId(adView, AdsHelper.BANNER_AD_TYPE.ROUTE);
            if (adViewL != null) {
                if (adViewFound) {
                    adViewL.setVisibility(View.VISIBLE);
                    adViewL.addView(adView);
                    adView.loadAd(AdmobUtil.getRequest());
                } else {
                    adViewL.setVisibility(View.GONE);
                }
            }
        } else {
            if (adViewL != null) {
                adViewL.setVisibility(View.GONE);
            }
        }
    }

    private void showDeleteDayDialog(final String dayId) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final String message = getString(R.string.default_delete) + "?";
        alert.setMessage(message);
        alert.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDay(dayId);
                // Reads the routes again after the removal so the deleted route leaves the list.
                getRoutes();
            }
        });
        alert.setNegativeButton(getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.show();
    }

    /**
     * Renumbers this app's rows in the local RouteTable as Day 1, Day 2 and so on, in the order of
     * their current names; for example, rows named Day 1 and Day 3 become Day 1 and Day 2.
     */
    private void refreshDaysNames() {
        RouteTable db = new RouteTable(this);
        SparseArray<HashMap<String, String>> daysList = db.select(new String[]{"id"}, "app_id=?", new String[]{appId}, "name ASC");
        for (int i=0; i < daysList.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("name", "Day " + (i + 1));
            db.update(cv, "id=?", new String[]{daysList.get(i).get("id")});
        }
        // The table is closed after the loop because each update goes through the same open
        // instance.
        db.closeDatabase();
    }

    /**
     * Removes the node routes/userId/appId/dayId, and the day's RouteTable row with its points as
     * RoutesHelper does for the days it removes; without a user id the path would lack its user
     * level, so nothing is removed.
     */
    private void deleteDay(String dayId) {
        if (userId != null && !userId.isEmpty()) {
            mDatabase.child("routes").child(userId).child(appId).child(dayId).removeValue();
            RouteTable routeTable = new RouteTable(this);
            routeTable.delete("id=?", new String[]{dayId});
            routeTable.closeDatabase();
            RoutePointsTable routePointsTable = new RoutePointsTable(this);
            routePointsTable.delete("map_id=?", new String[]{dayId});
            routePointsTable.closeDatabase();
        }
    }

    private void savePoint(String serverId, String routeId) {
        // Saving is delegated to RoutePointSaveHelper, which receives the point's server id and
        // the route's Firebase key.
        RoutePointSaveHelper pointSaveHelper = new RoutePointSaveHelper(this);
        pointSaveHelper.savePointByServerId(serverId, routeId);
    }

    private void checkActivation() {
    }

    @Override
    public void setRouteItems(ArrayList<RouteItem> newRouteItems) {
        routeItems = newRouteItems;
    }

    @Override
    public void updateAdapter() {
        Log.d(LOG_TAG, "routeItems.size() = " + routeItems.size());
        if (routeItems != null && routeItems.size() > 0) {
            tipLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            routeAdapter.setRouteItems(routeItems);
            // an empty list took the adapter away
            listView.setAdapter(routeAdapter);
        } else {
            listView.setAdapter(null);
            downloadButton.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
            if (Locale.getDefault().getLanguage().equals("ru")) {
                tipTextTv.setText("Здесь Вы можете создавать план осмотра достопримечательностей по дням. " +
                        "Нажмите 'Создать' и введите количество дней поездки, после этого Вы " +
                        "сможете добавлять достопримечательности к каждому дню. Скачайте офлайн " +
                        "карту, чтобы автоматически рассчиталось расстояние Вашего маршрута.");
            } else {
                tipTextTv.setText("");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // routes downloaded on DownloadRouteActivity
        getRoutes();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu with the download entry is used only when the stored is_have_guide value equals
        // 1.
        if (myPreferencesManager.loadIntPreferences("is_have_guide") == 1) {
            getMenuInflater().inflate(R.menu.route_main, menu);
        } else {
            getMenuInflater().inflate(R.menu.route_main_no_download, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.route_edit:
                sendEvent("route activity", "routes list", "action bar create route press");
                // This case breaks instead of returning, so the press also reaches the superclass
                // handler.
                editRoutePress();
                break;
            case R.id.route_download:
                sendEvent("route activity", "routes list", "action bar download routes press");
                Intent downloadIntent = new Intent(this, DownloadRouteActivity.class);
                startActivity(downloadIntent);
                return true;
            // The add entry is consumed without any action.
            case R.id.route_add:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void editRoutePress() {
        // The helper receives the current list, so the picker can take the existing routes into
        // account.
        routesHelper.showPicker(routeItems);
    }

    /**
     * Reads the route node once rather than keeping a listener, so later remote changes need
     * another call. Each child becomes a RouteItem carrying its Firebase key, in snapshot order.
     * On cancellation only a log line is written and the list keeps its old contents.
     */
    public void getRoutes() {
        if (userId == null || userId.isEmpty()) {
            return;
        }
        mDatabase.child("routes").child(userId).child(appId).addListenerForSingleValueEvent(
            new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The list is cleared in place so the adapter, which holds the same instance,
                    // sees the new contents.
                    routeItems.clear();
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        Route route = data.getValue(Route.class);
                        RouteItem routeItem = new RouteItem(route, data.getKey());
                        Log.d(LOG_TAG, "routeItem.getName() = " + routeItem.getName());
                        routeItems.add(routeItem);
                    }
                    updateAdapter();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d("Database", "Database error = " + databaseError.getDetails());
                }
            }
        );
    }

    @Override
    public void setBarParams() {
        ActionBar actionBar = getSupportActionBar();
        // The action bar can be null depending on the theme, so every setting is guarded.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            ColorDrawable colorDrawable = new ColorDrawable(titleColor);
            actionBar.setBackgroundDrawable(colorDrawable);
            actionBar.setTitle(getString(R.string.routes));
            // Zero elevation removes the shadow under the colored bar.
            actionBar.setElevation(0);
        }
    }

    @Override
    public void setTag() {
        TAG = "RouteActivity";
    }

    /**
     * Opens the corner tip activity only while the stored tip_routes_key_generate value is 0.
     */
    private void showTip() {
        MyPreferencesManager preferencesManager = new MyPreferencesManager(this);
        int tipStatus = preferencesManager.loadIntPreferences("tip_routes_key_generate");
        if (tipStatus == 0) {
            Intent intent = new Intent(this, TipRightCornerActivity.class);
            intent.putExtra("tip_key", 0);
            startActivity(intent);
        }
    }

    private void setAdapter() {

    }


}
