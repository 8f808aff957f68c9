package com.beldario.cityguides118.map_module;

import android.content.Intent;
import android.location.Location;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.activities.SearchInOneActivity;
import com.beldario.cityguides118.database.MarkersTable;
import com.beldario.cityguides118.fragments.GetDirectionFragment;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.interfaces.OnDirections;
import com.beldario.cityguides118.interfaces.OnDirectionsForge;
import com.beldario.cityguides118.objects.Direction;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Map screen that can plan a route: the directions panel picks a start and an end, the offline
 * map routes between them and the routing info chip shows the distance.
 */
public abstract class SuperDirectionsActivity extends SuperMapActivity implements OnDirections, OnDirectionsForge {
    public static final int REQUEST_SEARCH = 133;
    public static final int REQUEST_FAVORITE = 175;
    private static final String START_HISTORY = "directions_start_history";
    private static final String END_HISTORY = "directions_end_history";
    protected GetDirectionFragment getDirectionFragment;
    /**
     * The route's ends, null until chosen.
     */
    private Direction start, end;
    /**
     * The end the search or favourites answer fills (true start), null when none was asked.
     */
    private Boolean pickForStart;
    private int[] circlesVisibility;

    /**
     * The big circle: CIRCLE_TYPE_TO_MAP goes from the list to the online map,
     * CIRCLE_TYPE_DIRECTIONS opens the directions panel.
     */
    @Override
    public void showBigCircle(int circleType) {
        bigCircle.setVisibility(View.VISIBLE);
        bigCircle.setPressedBackground(titleColor);
        if (circleType == CIRCLE_TYPE_TO_MAP) {
            bigCircle.setImageResource(R.drawable.ic_map_white_24dp);
            bigCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mapTrigger = "online_map";
                    replaceFragment();
                }
            });
        } else {
            bigCircle.setImageResource(R.drawable.route_icon);
            bigCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDirectionFragment(false);
                }
            });
        }
    }

    @Override
    public void showRouteInfo() {
        indeterminateBar.setVisibility(View.GONE);
        routingInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRouteInfo() {
        indeterminateBar.setVisibility(View.GONE);
        routingInfo.setVisibility(View.GONE);
    }

    @Override
    public void setRouteDistance(String distance) {
        routingSize.setText(distance);
    }

    @Override
    public void showRouteLoader() {
        indeterminateBar.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the start of the last plan when no start is chosen yet.
     */
    @Override
    public void loadStartHistory() {
        if (start == null) {
            start = loadHistory(START_HISTORY);
        }
        if (start != null && getDirectionFragment != null) {
            getDirectionFragment.setStartBtnTitle(start.getName());
        }
    }

    /**
     * Restores the end of the last plan when no end is chosen yet.
     */
    @Override
    public void loadEndHistory() {
        if (end == null) {
            end = loadHistory(END_HISTORY);
        }
        if (end != null && getDirectionFragment != null) {
            getDirectionFragment.setEndBtnTitle(end.getName());
        }
    }

    /**
     * Routes from the start to the end on the offline map, by car or on foot as the panel shows.
     * Returns true to keep the panel open: an end is missing (its chooser opens) or my position
     * is unknown; false once the route is asked for.
     */
    @Override
    public boolean clickAtGenerateButton() {
        if (start == null || end == null) {
            if (getDirectionFragment.getView() != null) {
                getDirectionFragment.showBottomSheet(start == null);
            }
            return true;
        }
        Direction from = resolve(start);
        Direction to = resolve(end);
        if (from == null || to == null) {
            Toast.makeText(this, getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
            return true;
        }
        myPreferencesManager.saveSerializable(START_HISTORY, start);
        myPreferencesManager.saveSerializable(END_HISTORY, end);
        makeRoute(from, to, getDirectionFragment.isByCar() ? "car" : "foot");
        return false;
    }

    @Override
    public void clickAtEndButton() {
        getDirectionFragment.showBottomSheet(false);
    }

    @Override
    public void clickAtStartButton() {
        getDirectionFragment.showBottomSheet(true);
    }

    @Override
    public void setNewDataToEndRoute(double lat, double lon, String name) {
        Direction direction = new Direction();
        direction.setLatitude(lat);
        direction.setLongitude(lon);
        direction.setName(name);
        setPoint(false, direction);
    }

    /**
     * Search answers with request code 133: a point of the region (search_server_id) or a place.
     */
    @Override
    public void openSearchActivity(boolean isForStart) {
        pickForStart = isForStart;
        startActivityForResult(new Intent(this, SearchInOneActivity.class), REQUEST_SEARCH);
    }

    @Override
    public void openFavorites(boolean isForStart) {
        pickForStart = isForStart;
        startActivityForResult(new Intent(this, FavoriteListActivity.class), REQUEST_FAVORITE);
    }

    @Override
    public void rotateDirection() {
        Direction oldStart = start;
        start = end;
        end = oldStart;
        getDirectionFragment.setStartBtnTitle(start != null ? start.getName() : getString(R.string.directions_from));
        getDirectionFragment.setEndBtnTitle(end != null ? end.getName() : getString(R.string.directions_to));
    }

    /**
     * Adds the panel over the map; isMyLocation starts the route at my position.
     */
    @Override
    public void openDirectionFragment(boolean isMyLocation) {
        if (getDirectionFragment != null) {
            return;
        }
        if (isMyLocation) {
            start = myLocationDirection();
        }
        getDirectionFragment = new GetDirectionFragment();
        getDirectionFragment.setTitleColor(titleColor);
        getDirectionFragment.setStatusBarHeight(getStatusBarHeight());
        if (start != null) getDirectionFragment.setTextToStartBtn(start.getName());
        if (end != null) getDirectionFragment.setTextToEndBtn(end.getName());
        fm.beginTransaction().add(R.id.map_main, getDirectionFragment).commitAllowingStateLoss();
    }

    @Override
    public void closeDirectionFragment() {
        if (getDirectionFragment != null) {
            fm.beginTransaction().remove(getDirectionFragment).commitAllowingStateLoss();
            getDirectionFragment = null;
        }
        showCircles();
    }

    @Override
    public void setMyLocation(boolean myLocation) {
        setPoint(myLocation, myLocationDirection());
    }

    @Override
    public void hideCircles() {
        if (bigCircle.getVisibility() != View.GONE || smallCircleSecond.getVisibility() != View.GONE) {
            circlesVisibility = new int[]{bigCircle.getVisibility(), smallCircleSecond.getVisibility()};
        }
        super.hideCircles();
    }

    /**
     * Shows the circles hideCircles hid.
     */
    @Override
    public void showCircles() {
        if (circlesVisibility != null) {
            bigCircle.setVisibility(circlesVisibility[0]);
            smallCircleSecond.setVisibility(circlesVisibility[1]);
        }
    }

    /**
     * The planner's search and favourites answers; other results go to the map.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == REQUEST_SEARCH || requestCode == REQUEST_FAVORITE) && pickForStart != null) {
            boolean isForStart = pickForStart;
            pickForStart = null;
            Direction direction = resultCode == RESULT_OK && data != null ? directionFromResult(data) : null;
            if (direction != null) {
                setPoint(isForStart, direction);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes on the offline map (switching to it): the graph of the routing type loads, then the
     * route is drawn with its distance and time.
     */
    protected void makeRoute(final Direction from, final Direction to, final String routingType) {
        if (!"offline_map".equals(mapTrigger)) {
            isRoutongShow = true;
            mapTrigger = "offline_map";
            replaceFragment();
            // The offline map is attached before its graph loads.
            fm.executePendingTransactions();
        }
        showRouteLoader();
        mapOsmForgeFragment.loadGraphStorage(routingType);
        new Thread() {
            @Override
            public void run() {
                mapOsmForgeFragment.readyToRoute(from.getLatitude(), from.getLongitude(), to.getLatitude(),
                        to.getLongitude(), routingType);
            }
        }.start();
    }

    private void setPoint(boolean isForStart, Direction direction) {
        if (isForStart) {
            start = direction;
        } else {
            end = direction;
        }
        if (getDirectionFragment == null) {
            return;
        }
        if (isForStart) {
            getDirectionFragment.setTextToStartBtn(direction.getName());
            getDirectionFragment.setStartBtnTitle(direction.getName());
        } else {
            getDirectionFragment.setTextToEndBtn(direction.getName());
            getDirectionFragment.setEndBtnTitle(direction.getName());
        }
    }

    /**
     * My position stands in the plan as a point at 0, 0 named "My location".
     */
    private Direction myLocationDirection() {
        Direction direction = new Direction();
        direction.setName(getString(R.string.route_input_my_location));
        return direction;
    }

    /**
     * The point itself, or my current position for "My location"; null when that is unknown.
     */
    @Nullable
    private Direction resolve(Direction direction) {
        if (direction.getLatitude() != 0 || direction.getLongitude() != 0) {
            return direction;
        }
        Location location = myLocationManager.getLocation();
        if (location == null) {
            return null;
        }
        Direction position = new Direction();
        position.setLatitude(location.getLatitude());
        position.setLongitude(location.getLongitude());
        position.setName(direction.getName());
        return position;
    }

    @Nullable
    private Direction loadHistory(String key) {
        String json = myPreferencesManager.loadStringPreferences(key);
        return json.isEmpty() ? null : new Gson().fromJson(json, Direction.class);
    }

    /**
     * A picked place (latitude, longitude, name) or a point of the region by search_server_id.
     */
    @Nullable
    private Direction directionFromResult(Intent data) {
        String serverId = data.getStringExtra("search_server_id");
        HashMap<String, String> point = null;
        if (serverId != null) {
            MarkersTable markersTable = new MarkersTable(this, new Settings().getDbFileName(this, appId, "SuperDirectionsActivity"));
            SparseArray<HashMap<String, String>> rows = markersTable.select(new String[]{"latitude", "longitude", "name"},
                    "server_id=?", new String[]{serverId});
            markersTable.closeDatabase();
            point = rows.size() > 0 ? rows.get(0) : null;
        }
        Direction direction = new Direction();
        if (data.hasExtra("latitude")) {
            direction.setLatitude(data.getDoubleExtra("latitude", 0));
            direction.setLongitude(data.getDoubleExtra("longitude", 0));
        } else if (point != null) {
            direction.setLatitude(MapHelper.getLat(point));
            direction.setLongitude(MapHelper.getLng(point));
        } else {
            return null;
        }
        String name = data.getStringExtra("name");
        direction.setName(name != null ? name : point != null ? point.get("name") : "");
        return direction;
    }
}
