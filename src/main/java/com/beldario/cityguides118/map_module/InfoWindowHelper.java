/*
 * Builds and drives a bottom info panel over the map for a selected point. The constructor
 * inflates one of three layouts, chosen by the hosting activity, and keeps the panel hidden until
 * a show method stores the point's string map in item, makes the panel visible and wires its
 * buttons. The general panel handles details, favorites and foot or car routing, the
 * favorite-route panel adds a point to a route, and the route-day panel reorders or deletes the
 * points of a user route. Reordering works on stack, an array of point ids whose index
 * updateDbForNewOrder writes as my_order to RoutePointsTable before markers are reloaded and
 * redrawn.
 */
package com.beldario.cityguides118.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.database.RoutePointsTable;
import com.beldario.cityguides118.database.RouteTable;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.LangHelper;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.interfaces.OnNoSignIn;
import com.beldario.cityguides118.map_module.contact_page.RouteContactActivity;
import com.beldario.cityguides118.map_module.route.AttractionsRouteMapActivity;
import com.beldario.cityguides118.map_module.route.FavoriteRouteMapActivity;
import com.beldario.cityguides118.map_module.route.RouteMapActivity;
import com.beldario.cityguides118.map_module.route.RoutePointSaveHelper;
import com.beldario.cityguides118.objects.Attraction;
import com.beldario.cityguides118.objects.Marker;
import com.beldario.cityguides118.utils.ColorsManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.mapsforge.map.android.view.MapView;

/**
 * Класс ответственный за создание информационного окна на карте( Показ элементов контроллера)
 */

public class InfoWindowHelper {
    /**
     * Вьюшка инфо окна (xml)
     */
    public View infoWindow;
    final String LOG_TAG = "InfoWindowHelper";
    SuperMapActivity superMapActivity;
    MyLocationManager myLocationManager;
    /**
     * Last known position used by startMakeRoute; both stay 0 until a location fix arrives, and a
     * fix is kept across later routing requests.
     */
    double myLatitude = 0;
    double myLongitude = 0;

    /**
     * Chooses the favorite check and the removal kind in setupViews: 1 for markers (FAV_POI), 0
     * for attractions, any other value only refreshes fragments.
     */
    private int type = 0;
    /**
     * When attraction or marker is set, a favorite press saves that object instead of removing the
     * favorite by server id; attraction wins if both are set.
     */
    private Attraction attraction = null;
    private Marker marker = null;

    TextView titleUi, coordinateUi;
    ImageView image, favoriteIcon;
    LinearLayout controlLayout, favorite, routing;
    RelativeLayout layout;
    LinearLayout separator;
    /**
     * String map of the point currently shown, read with keys such as server_id, name, latitude,
     * longitude, icon_url, id, map_id, my_order and distance.
     */
    HashMap<String, String> item;
    private FavoriteHelper favoriteHelper;
    private OnNoSignIn onNoSignIn = null;
    /**
     * Route point ids in route order; the index of each id is the my_order value that
     * updateDbForNewOrder writes for it.
     */
    private String[] stack;
    /**
     * Position picked with the arrows in the route-day panel, 0-based, starting at the shown
     * point's my_order.
     */
    int newOrder = 0;
    /**
     * True once an arrow has moved the point, which turns the apply button from the days dialog
     * into a confirm of the new order.
     */
    boolean isChangeEditMode = false;
    /**
     * Route points whose keys are expected to run from 0 to size-1, because getNewStack and
     * checkOrderBtns index them that way.
     */
    private SparseArray<HashMap<String, String>> data;

    /**
     * The activity is required and the coordinator layout receives the panel, so both must be live
     * views of the same screen.
     */
    public InfoWindowHelper(SuperMapActivity superMapActivity, CoordinatorLayout coordinatorLayout, MyLocationManager myLocationManager) {
        this.superMapActivity = superMapActivity;

        // Activities that do not implement OnNoSignIn leave onNoSignIn null, and the favorite
        // button then skips the sign-in snackbar.
        try {
            this.onNoSignIn = (OnNoSignIn) superMapActivity;
        } catch (ClassCastException e) {
            this.onNoSignIn = null;
        }
        this.myLocationManager = myLocationManager;
        LayoutInflater inflater = (LayoutInflater) this.superMapActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // RouteMapActivity is tested first, so the show method that matches the inflated layout
        // must be used: showInfoWindowForRoute for it, showInfoWindowForFavoriteRoute for the two
        // route-picking activities, and the others for the plain layout.
        if (this.superMapActivity instanceof RouteMapActivity) {
            infoWindow = inflater.inflate(R.layout.route_day_item_infowindow, null);
        } else {
            if (this.superMapActivity instanceof FavoriteRouteMapActivity ||
                    this.superMapActivity instanceof AttractionsRouteMapActivity) {
                infoWindow = inflater.inflate(R.layout.favorite_route_infowindow, null);
            } else {
                infoWindow = inflater.inflate(R.layout.infowindow, null);
            }
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // When the int preference offline_map_access is 0, a 50 dp bottom margin keeps the panel
        // above the lower edge instead of flush with it.
        if (((SuperMapActivity) this.superMapActivity).myPreferencesManager.loadIntPreferences("offline_map_access") == 0) {
            params.setMargins(0, 0, 0, (int) new Helper(this.superMapActivity).dipToPixel(50));
        }

        coordinatorLayout.addView(infoWindow, params);

        favoriteHelper = new FavoriteHelper(this.superMapActivity, R.drawable.ic_star_black_36dp, R.drawable.ic_star_border_black_36dp);

        // The panel stays hidden until a show method or restoreInfoWindow makes it visible.
        infoWindow.setVisibility(View.GONE);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            infoWindow.setVisibility(View.GONE);
        }
    }

    public void restoreInfoWindow() {
        if (infoWindow != null) {
            infoWindow.setVisibility(View.VISIBLE);
        }
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setAttraction(Attraction attraction) {
        this.attraction = attraction;
    }

    /**
     * Показать инфо окно для создаваемого пользователем маршрута
     *
     * @param item   выбранный маркер на карте
     * @param routeId   ИД маршрута
     */
    public void showInfoWindowForFavoriteRoute(HashMap<String, String> item, final String routeId) {
        this.item = item;
        restoreInfoWindow();

        int titleColor = new ColorsManager(superMapActivity).getTitleColor(new MyPreferencesManager(superMapActivity));
        superMapActivity.sendEvent("map", "info window", "loads");

        ImageView icon = (ImageView) infoWindow.findViewById(R.id.favorite_route_infowindow_icon);
        TextView titleTv = (TextView) infoWindow.findViewById(R.id.favorite_route_infowindow_title);
        TextView address = (TextView) infoWindow.findViewById(R.id.favorite_route_infowindow_address);
        TextView routeInfo = (TextView) infoWindow.findViewById(R.id.favorite_route_infowindow_routeinfo);

        final Button add = (Button) infoWindow.findViewById(R.id.favorite_route_infowindow_add);
        add.setBackgroundColor(titleColor);
        // Sets the add button's label from the database before any press: the route name in grey
        // when the point is already in a route, otherwise the add text.
        checkItemInRoute(add, this.item.get("server_id"));
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPointToRoute(InfoWindowHelper.this.item, routeId, add);
            }
        });

        Button cancel = (Button) infoWindow.findViewById(R.id.favorite_route_infowindow_cancel);
        cancel.setBackgroundColor(titleColor);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the whole route-picking activity, not just the panel.
                InfoWindowHelper.this.superMapActivity.finish();
            }
        });

        // A missing or empty icon_url falls back to the bundled no-image drawable.
        if (this.item.get("icon_url") != null && !this.item.get("icon_url").equals("")) {
            Picasso.with(superMapActivity).load(this.item.get("icon_url")).into(icon);
        } else {
            Picasso.with(superMapActivity).load(R.drawable.ic_noimage_small).into(icon);
        }

        Object nameObj = this.item.get("name");
        if (nameObj != null) {
            titleTv.setText(nameObj.toString());
        }

        // String.valueOf keeps a missing coordinate from throwing; it shows as the text null.
        address.setText(String.valueOf(this.item.get("latitude")) + ", " + String.valueOf(this.item.get("longitude")));
    }

    /**
     * Looks up the views of the plain infowindow layout; it must run before setupViews, which uses
     * every one of these fields.
     */
    private void initViews() {
        image = (ImageView) infoWindow.findViewById(R.id.map_list_icon);
        controlLayout = (LinearLayout) infoWindow.findViewById(R.id.infowindow_control);
        titleUi = (TextView) infoWindow.findViewById(R.id.map_list_title);
        coordinateUi = (TextView) infoWindow.findViewById(R.id.map_list_address);
        favorite = (LinearLayout) infoWindow.findViewById(R.id.map_list_favorite);
        favoriteIcon = (ImageView) infoWindow.findViewById(R.id.map_list_favorite_icon);
        routing = (LinearLayout) infoWindow.findViewById(R.id.map_list_routing);
        layout = (RelativeLayout) infoWindow.findViewById(R.id.map_list_item_layout);
        separator = (LinearLayout) infoWindow.findViewById(R.id.infowindow_separator);
    }

    /**
     * Fills the plain panel from item; serverId decides whether any controls are wired, appId
     * picks the picture folder and the favorite scope, and a null userId means no sign-in.
     */
    private void setupViews(final String serverId, final String appId, @Nullable final String userId) {

        Log.d(LOG_TAG, "server id = " + serverId);

        Object name = item.get("name");
        if (name != null) {
            titleUi.setText(name.toString());
        }

        String lat = String.valueOf(item.get("latitude"));
        final String lng = String.valueOf(item.get("longitude"));
        coordinateUi.setText(lat + ", " + lng);

        // The picture path is the Helper folder plus pics/appId/690/serverId.jpg; with appId empty
        // the folder part becomes pics//690/.
        File dirPics = new File(new Helper(superMapActivity).getZenrafenFolder() + "pics/" + appId + "/");
        final File picFile = new File(dirPics, "690/" + serverId + ".jpg");
        Log.d(LOG_TAG, "Pic file: " + picFile.getAbsolutePath());

        String imgPath = item.get("icon_url");
        // Picture priority is the local file, then icon_url, then the no-image drawable.
        if (picFile.exists()) {
            Picasso.with(superMapActivity).load(picFile).into(image);
        } else if (imgPath != null && !imgPath.equals("")) {
            Picasso.with(superMapActivity).load(item.get("icon_url")).into(image);
        } else {
            Picasso.with(superMapActivity).load(R.drawable.ic_noimage_small).into(image);
        }


        // Without a server id the point has no details, favorites or routing, so the else branch
        // hides the controls.
        if (serverId != null && !serverId.isEmpty()) {
            superMapActivity.sendEvent("open infowindow", appId, serverId);
            final MyPreferencesManager myPreferencesManager = new MyPreferencesManager(superMapActivity);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (serverId != null && !serverId.isEmpty()) {
                        // In FavoriteRouteMapActivity a tap returns the point to the caller as
                        // float latitude, longitude and search_server_id with RESULT_OK; elsewhere
                        // it opens the point's contact page.
                        if (superMapActivity instanceof FavoriteRouteMapActivity) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("latitude", Float.valueOf(item.get("latitude")));
                            returnIntent.putExtra("longitude", Float.valueOf(item.get("longitude")));
                            returnIntent.putExtra("search_server_id", serverId);
                            superMapActivity.setResult(Activity.RESULT_OK, returnIntent);
                            superMapActivity.finish();
                        } else {
                            superMapActivity.sendEvent("map", "info window", "open details press");
                            superMapActivity.openContactPageActivity(item);
                        }
                    }
                }
            });


            // Route-picking screens show only the title, picture and coordinates, with no favorite
            // or routing controls.
            if (superMapActivity instanceof FavoriteRouteMapActivity) {
                controlLayout.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
            } else {
                controlLayout.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
            }

            // The favorite helper must receive the icon view before a check call so it has an icon
            // to update.
            favoriteHelper.setFavBtn(favoriteIcon);

            if (type == 1) {
                favoriteHelper.checkFavMarkerAndSetIcon(userId, serverId);
            }
            if (type == 0) {
                favoriteHelper.checkFavAttractionAndSetIcon(userId, serverId);
            }

            favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The snackbar only appears for a null userId when the activity implements
                    // OnNoSignIn; an empty userId, as passed by showInfoWindowForGuide, goes on to
                    // the save or remove branch.
                    if (userId == null && onNoSignIn != null) {
                        onNoSignIn.showNoEnterSnackBar();
                    } else {
                        if (attraction != null) {
                            favoriteHelper.saveAttractionOnServer(attraction, userId, appId);
                        } else if (marker != null) {
                            favoriteHelper.saveMarkerOnServer(marker, userId, appId);
                        } else {
                            if (type == 1) {
                                favoriteHelper.removeFav(userId, serverId, FavoriteHelper.FAV_POI);
                                favoriteHelper.removeAllData(userId, serverId, FavoriteHelper.FAV_POI);
                            } else if (type == 0) {
                                favoriteHelper.removeFav(userId, serverId, FavoriteHelper.FAV_ATTRACTIONS);
                                favoriteHelper.removeAllData(userId, serverId, FavoriteHelper.FAV_ATTRACTIONS);
                            } else {
                                // With type neither 0 nor 1 and no object set, a press only
                                // refreshes fragments and changes no favorite.
                                superMapActivity.refreshAllPossibleFragments(false, true, true);
                            }
                        }
                    }
                }
            });

            // The point's type label is looked up in the current language; the layout may lack
            // map_list_type, hence the null check.
            String lang = new Helper(superMapActivity).getLang(new LangHelper(myPreferencesManager));
            String pointTypeByServerId = new MapHelper().getPointTypeByServerId(superMapActivity, serverId, lang, appId);
            TextView pointType = (TextView) infoWindow.findViewById(R.id.map_list_type);
            if (pointType != null) {
                pointType.setText(pointTypeByServerId);
            }

            routing.setOnClickListener(new View.OnClickListener() {
                AlertDialog alertDialog;

                @Override
                public void onClick(View v) {
                    superMapActivity.sendEvent("map", "info window", "routing press");
                    myPreferencesManager.loadStringPreferences("offline_map_name").replaceAll(".zip", "");

                    AlertDialog.Builder adb = new AlertDialog.Builder(superMapActivity);

                    // Index -1 leaves both choices unchecked, so tapping a mode both starts the
                    // route and closes the dialog: 0 for foot, 1 for car.
                    adb.setSingleChoiceItems(new String[]{superMapActivity.getString(R.string.default_by_foot), superMapActivity.getString(R.string.default_by_car)}, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            Log.d(LOG_TAG, "i= " + i);
                            if (i == 0) {
                                startMakeRoute(myPreferencesManager, "foot");
                                alertDialog.dismiss();
                            } else {
                                startMakeRoute(myPreferencesManager, "car");
                                alertDialog.dismiss();
                            }
                        }
                    });

                    // alertDialog is set from show() before any choice can be tapped, so the
                    // dismiss calls above always have a dialog.
                    alertDialog = adb.show();
                }
            });
        } else {
            // INVISIBLE keeps the separator's space while the controls are removed.
            controlLayout.setVisibility(View.GONE);
            separator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the plain panel for a point; initViews runs before setupViews so the view fields exist
     * when setupViews fills them.
     */
    public void showInfoWindow(HashMap<String, String> item, View mapView, GoogleMap googleMap, final String appId, @Nullable final String userId) {
        this.item = item;
        restoreInfoWindow();

        final String serverId = this.item.get("server_id");
        initViews();
        setupViews(serverId, appId, userId);

    }

    /**
     * Shows the plain panel plus a day row that lets the point be assigned to a day of a route.
     */
    public void showInfoWindowForGuide(HashMap<String, String> item, View mapView, GoogleMap googleMap) {
        this.item = item;
        restoreInfoWindow();

        final String serverId = this.item.get("server_id");

        initViews();
        // Empty appId and userId are passed, so favorites take the signed-in path with an empty
        // user id and the picture folder has an empty app part.
        setupViews(serverId, "", "");
        final RoutePointSaveHelper routePointSaveHelper = new RoutePointSaveHelper(superMapActivity);

        LinearLayout day = (LinearLayout) infoWindow.findViewById(R.id.map_list_day);
        day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appId = new Settings().getAppId(superMapActivity);
                // The days dialog needs the app id from Settings; when it is empty only an error
                // toast appears.
                if (!appId.equals("")) {
                    routePointSaveHelper.showDialogWithDays(item.get("map_id"), appId, serverId, InfoWindowHelper.this, mapView, googleMap);
                } else {
                    Toast.makeText(superMapActivity, "Error, empty app id", Toast.LENGTH_SHORT).show();
                }
            }
        });
        day.setVisibility(View.VISIBLE);
        TextView dayTv = (TextView) infoWindow.findViewById(R.id.infowindow_day_tv);
        // The day row shows the day that RoutePointSaveHelper holds for this server id.
        dayTv.setText(routePointSaveHelper.getDayByServerId(serverId));
    }

    /**
     * Builds a route from the current position to item's coordinates; type is foot or car and
     * selects the routing graph.
     */
    private void startMakeRoute(MyPreferencesManager myPreferencesManager, final String type) {
        Log.d(LOG_TAG, "myLocationManager= " + myLocationManager);
        Log.d(LOG_TAG, "myLocationManager.getLocation()= " + myLocationManager.getLocation());
        // A missing fix leaves the fields as they were, so an earlier position can be reused.
        if (myLocationManager != null && myLocationManager.getLocation() != null) {
            Log.d(LOG_TAG, "Получим текущие координаты");
            myLatitude = myLocationManager.getLocation().getLatitude();
            myLongitude = myLocationManager.getLocation().getLongitude();
        }


        // A position with latitude or longitude exactly 0 counts as not found and shows the toast.
        if (myLatitude != 0 && myLongitude != 0) {
            // Routing runs only on the offline map, so the online map is switched to offline and
            // the choice is saved as map_setting_type_user 2 before the graph loads.
            if (superMapActivity.mapTrigger.equals("online_map")) {
                superMapActivity.allocateOfflineMapButton();
                superMapActivity.mapTrigger = "offline_map";
                myPreferencesManager.saveIntPreferences("map_setting_type_user", 2);
                superMapActivity.replaceFragment();
            }

            // Without the mapsforge fragment nothing further happens and no message is shown.
            if (superMapActivity.mapOsmForgeFragment != null) {
                superMapActivity.mapOsmForgeFragment.loadGraphStorage(type);
                // Wait up to about 6 seconds for the routing graph before building the route
                Thread thread = new Thread() {
                    int x = 0;

                    @Override
                    public void run() {
                        // readyToRoute is called after the loop whether the graph became ready or
                        // the six tries ran out; for example a graph ready after 2.5 s stops the
                        // loop at x = 3. The call runs on this background thread.
                        while (!superMapActivity.mapOsmForgeFragment.isReady() && x < 6) {
                            x++;

                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                            }

                            Log.d(LOG_TAG, "x= " + x);
                        }
                        superMapActivity.mapOsmForgeFragment.readyToRoute(myLatitude, myLongitude,
                                Double.valueOf(item.get("latitude")),
                                Double.valueOf(item.get("longitude")),
                                type);
                    }
                };

                thread.start();


            }

        } else {
            // Shown when no non-zero position has ever been obtained.
            Toast.makeText(superMapActivity, superMapActivity.getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Показать инфо окно для созданного пользователем маршрута (по дням)
     *
     * @param item        выбранный маркер на карте
     * @param mapView     mapforge view
     * @param googleMap   google map
     */
    public void showInfoWindowForRoute(HashMap<String, String> item, View mapView, GoogleMap googleMap,
                                       SparseArray<HashMap<String, String>> data, String btnName) {
        this.item = item;
        this.data = data;
        // The stack is rebuilt from the new data on each show, so it matches the route before any
        // arrow press.
        getNewStack();
        restoreInfoWindow();

        // Resetting edit mode here keeps a move left unconfirmed on a previous point from being
        // applied to this one.
        isChangeEditMode = false;

        // my_order must be present and numeric; it is 0-based, so the label below shows order + 1.
        int order = Integer.parseInt(this.item.get("my_order"));

        newOrder = order;

        LinearLayout from_to = (LinearLayout) infoWindow.findViewById(R.id.route_day_from_to);
        ImageView arrowDown = (ImageView) infoWindow.findViewById(R.id.route_day_order_down);
        final TextView orderTv = (TextView) infoWindow.findViewById(R.id.route_day_order);
        orderTv.setText(String.valueOf(order + 1));

        final Button apply = (Button) infoWindow.findViewById(R.id.route_day_apply);
        apply.setText(btnName);
        // Grey marks the days action; an arrow press recolors the button with the title color to
        // mark a pending reorder.
        apply.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

        // Holds the starting position for the swap, since newOrder changes with each arrow press.
        final int currentOrder = order;

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChangeEditMode) {
                    // The two ids swap places instead of shifting: with stack [a, b, c, d] and c
                    // moved from 2 to 0, the result is [c, b, a, d].
                    String tmp = stack[newOrder];
                    stack[newOrder] = stack[currentOrder];
                    stack[currentOrder] = tmp;

                    // Writes each stack index as my_order and redraws markers; the distance
                    // recalculation after it needs the new order in place.
                    updateDbForNewOrder(mapView, googleMap, true);

                    ((RouteMapActivity) superMapActivity).calcDistanceBtwMarkers();
                } else {
                    String appId = new Settings().getAppId(superMapActivity);
                    final String serverId = item.get("server_id");
                    final RoutePointSaveHelper routePointSaveHelper = new RoutePointSaveHelper(superMapActivity);

                    // The days dialog opens when either the app id or the server id is non-empty.
                    if (!appId.equals("") || !serverId.isEmpty()) {
                        routePointSaveHelper.showDialogWithDays(item.get("map_id"), appId, serverId, InfoWindowHelper.this, mapView, googleMap);
                    } else {
                        Toast.makeText(superMapActivity, "Error, empty app id", Toast.LENGTH_SHORT).show();
                    }

                }


            }
        });

        ImageView icon = (ImageView) infoWindow.findViewById(R.id.route_day_icon);
        String pic = this.item.get("icon_url");

        if (pic != null && !pic.equals("")) {
            icon.setVisibility(View.VISIBLE);
            // The placeholder shows while the picture loads; without icon_url the icon is removed
            // and cannot be tapped.
            Picasso.with(superMapActivity).load(pic).placeholder(R.drawable.ic_noimage_small).into(icon);
        } else {
            icon.setVisibility(View.GONE);
        }

        LinearLayout main = (LinearLayout) infoWindow.findViewById(R.id.route_day_order_main);
        final ImageView arrowUp = (ImageView) infoWindow.findViewById(R.id.route_day_order_up);

        // Hides the arrows at the ends from the start: up at position 0, down at the last
        // position.
        checkOrderBtns(arrowUp, arrowDown);

        arrowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(LOG_TAG, "order up");

                // Up stops at 0; each move switches the panel into edit mode until apply is
                // pressed.
                if (newOrder > 0) {
                    newOrder--;
                    orderTv.setText(String.valueOf(newOrder + 1));

                    apply.setText(superMapActivity.getString(android.R.string.ok));
                    apply.getBackground().setColorFilter(new ColorsManager(superMapActivity).getTitleColor(new MyPreferencesManager(superMapActivity)), PorterDuff.Mode.MULTIPLY);
                    isChangeEditMode = true;

                }

                checkOrderBtns(arrowUp, arrowDown);

            }
        });

        arrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(LOG_TAG, "order down");

                // The down arrow is hidden by checkOrderBtns once newOrder reaches the last index,
                // which ends further downward presses.
                if (newOrder < stack.length) {
                    newOrder++;
                    orderTv.setText(String.valueOf(newOrder + 1));
                    apply.setText(superMapActivity.getString(android.R.string.ok));
                    apply.getBackground().setColorFilter(new ColorsManager(superMapActivity).getTitleColor(new MyPreferencesManager(superMapActivity)), PorterDuff.Mode.MULTIPLY);
                    isChangeEditMode = true;
                }

                checkOrderBtns(arrowUp, arrowDown);
            }
        });

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(superMapActivity, RouteContactActivity.class);
                // The contact page receives the local row id as an Integer, so id must be numeric,
                // plus the route's map_id as text.
                intent.putExtra("id", Integer.valueOf(item.get("id")));
                intent.putExtra("map_id", item.get("map_id"));
                superMapActivity.startActivity(intent);
            }
        });

        // A long press asks to delete the point from the route.
        main.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(superMapActivity);
                alertDialog.setMessage(superMapActivity.getString(R.string.default_delete) + "?");
                alertDialog.setPositiveButton(superMapActivity.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is deleted by the shown point's own id, wherever an applied or
                        // unapplied arrow move has put it in the stack.
                        deleteItem(item.get("id"));

                        // The new stack keeps the other ids in their order, one slot shorter; for
                        // [a, b, c] without b it is [a, c].
                        String[] newStack = new String[(stack.length - 1)];
                        int q = 0;

                        for (int i = 0; i < stack.length; i++) {
                            String value = stack[i];
                            Log.d(LOG_TAG, "i= " + i);
                            Log.d(LOG_TAG, "value= " + value);
                            // Every occurrence of the deleted id is skipped, and q counts the
                            // copied ids.
                            if (!value.equals(item.get("id"))) {
                                Log.d(LOG_TAG, "new i= " + i);
                                Log.d(LOG_TAG, "new value= " + value);
                                newStack[q] = value;

                                q++;
                            }
                        }

                        stack = newStack;

                        // The shortened stack is written as my_order 0, 1, 2…, which closes the
                        // gap left by the deleted row.
                        updateDbForNewOrder(mapView, googleMap, true);
                        // The stack is rebuilt from the points the update above has reloaded.
                        InfoWindowHelper.this.data = superMapActivity.data;
                        getNewStack();
                        ((RouteMapActivity) superMapActivity).calcDistanceBtwMarkers();
                    }

                });
                alertDialog.setNegativeButton(superMapActivity.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {

                    }
                });

                alertDialog.show();

                // Returning true consumes the long press so no ordinary click follows it.
                return true;
            }
        });

        TextView name = (TextView) infoWindow.findViewById(R.id.route_day_name);
        name.setText(this.item.get("name"));

        TextView from = (TextView) infoWindow.findViewById(R.id.route_day_from);
        // From and to show the leg from this point to the next one, as 1-based numbers.
        from.setText(String.valueOf(order + 1));

        TextView to = (TextView) infoWindow.findViewById(R.id.route_day_to);
        to.setText(String.valueOf(order + 2));

        TextView distanceTv = (TextView) infoWindow.findViewById(R.id.route_day_distance);

        // A missing or non-numeric distance shows as 0.
        double distance = 0;
        try {
            distance = Double.parseDouble(this.item.get("distance"));
        } catch (Exception e) {
        }
        // The pattern keeps at most two decimals and drops trailing zeros, so 1234.567 becomes
        // 1234.57 and 12.0 becomes 12.
        DecimalFormat df = new DecimalFormat("#.##");
        String distanceForm = df.format(distance);

        // The last point has no following leg, so its from-to row and distance are hidden; with 3
        // points, order 2 gives 3 < 3, which is false.
        if (order + 1 < this.data.size()) {
            from_to.setVisibility(View.VISIBLE);
            distanceTv.setText(distanceForm + " m.");
        } else {
            from_to.setVisibility(View.GONE);
            distanceTv.setText("");
        }
    }

    /**
     * Sets arrow visibility from newOrder and data.size(); with a single point both arrows are
     * hidden.
     */
    private void checkOrderBtns(View arrowUp, View arrowDown) {
        if (newOrder + 1 == data.size()) {
            arrowDown.setVisibility(View.INVISIBLE);
        } else {
            arrowDown.setVisibility(View.VISIBLE);
        }

        if (newOrder == 0) {
            arrowUp.setVisibility(View.INVISIBLE);
        } else {
            arrowUp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds stack as the ids of data in key order 0 to size-1; data must be set first.
     */
    private void getNewStack() {
        stack = new String[data.size()];

        for (int i = 0; i < data.size(); i++) {
            HashMap<String, String> point = data.get(i);
            Log.d(LOG_TAG, "stack= " + point.get("id"));
            Log.d(LOG_TAG, "my_order= " + point.get("my_order"));
            stack[i] = point.get("id");
        }

    }

    /**
     * Reloads the route's points from the database ordered by my_order, then writes back positions
     * 0 to n-1, so orders such as 0, 2, 5 become 0, 1, 2.
     */
    public void updateOrderAfterDrag(String routeId, View mapView, GoogleMap googleMap, boolean isClusterClear) {
        Log.d(LOG_TAG, "routeId B = " + routeId);
        data = getAllMarkers(routeId);
        getNewStack();

        updateDbForNewOrder(mapView, googleMap, true);

        // The fragments are refreshed again here after updateDbForNewOrder has refreshed them;
        // isClusterClear is passed on to the Google map refresh.
        if (mapView != null && mapView instanceof MapView) {
            if (superMapActivity.mapOsmForgeFragment != null) {
                superMapActivity.mapOsmForgeFragment.refreshAllMarkersAsync(true);
            }
        }

        if (googleMap != null) {
            if (superMapActivity.myMapFragment != null) {
                superMapActivity.myMapFragment.refreshAllMarkers(isClusterClear);
            }
        }
    }

    /**
     * Loads the route's points sorted by my_order into the data field and returns it.
     */
    private SparseArray<HashMap<String, String>> getAllMarkers(String routeId) {
        RoutePointsTable routePointsTable = new RoutePointsTable(superMapActivity);
        // When the table does not exist, the earlier data is returned unchanged.
        if (routePointsTable.isTableExists()) {
            data = routePointsTable.select(RoutePointsTable.allUserColumns, "map_id=?", new String[]{routeId}, null, null, "my_order ASC", null);
        }
        routePointsTable.closeDatabase();
        return data;
    }

    /**
     * Persists the stack as the route order: the row whose id sits at index i gets my_order i. It
     * then reloads markers and redraws the maps.
     */
    public void updateDbForNewOrder(View mapView, GoogleMap googleMap, boolean isClusterClear) {
        RoutePointsTable routePointsTable = new RoutePointsTable(superMapActivity);
        for (int i = 0; i < stack.length; i++) {

            ContentValues values = new ContentValues();
            values.put("my_order", i);
            Log.d(LOG_TAG, "order= " + i);
            routePointsTable.update(values, "id=?", new String[]{stack[i]});
        }

        routePointsTable.closeDatabase();

        refreshMaps(mapView, googleMap, isClusterClear);
    }

    /**
     * Reloads the activity's markers first so the redraw uses the new order. The mapsforge map
     * redraws when mapView is a MapView, the Google map when googleMap is non-null, and both can
     * run.
     */
    private void refreshMaps(View mapView, GoogleMap googleMap, boolean isClusterClear) {
        superMapActivity.getAllMarkers();
        if (mapView != null && mapView instanceof MapView) {
            if (superMapActivity.mapOsmForgeFragment != null) {
                superMapActivity.mapOsmForgeFragment.refreshAllMarkersAsync(true);
            }
        }

        if (googleMap != null) {
            if (superMapActivity.myMapFragment != null) {
                superMapActivity.myMapFragment.refreshAllMarkers(isClusterClear);
            }
        }
    }

    /**
     * Removes one route point row by its local id; the stack and other rows' order are left to the
     * caller.
     */
    private void deleteItem(String id) {
        RoutePointsTable routePointsTable = new RoutePointsTable(superMapActivity);

        routePointsTable.delete("id=?", new String[]{id});

        routePointsTable.closeDatabase();
    }

    private void addPointToRoute(HashMap<String, String> point, String routeId, Button button) {
        // The activity saves its map trigger before the point is stored.
        superMapActivity.saveMapTriggerForAddPointToRoute();
        RoutePointsTable table = new RoutePointsTable(superMapActivity);
        // The lookup matches server_id across all routes, so a point already in any route is
        // refused, not only one in routeId.
        SparseArray<HashMap<String, String>> select = table.select(new String[]{"id"},
                "server_id=?", new String[]{point.get("server_id")});

        // After saving, the button is relabeled at once with the route name that now holds the
        // point.
        if (select.size() == 0) {
            String serverId = point.get("server_id");
            new RoutePointSaveHelper(superMapActivity).savePointByServerId(serverId, routeId);
            checkItemInRoute(button, serverId);
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(superMapActivity);
            alertDialog.setMessage(superMapActivity.getString(R.string.point_already_added_to_route));
            // The OK button only closes the message.
            alertDialog.setPositiveButton(superMapActivity.getString(R.string.default_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    });

            alertDialog.show();
        }

    }

    /**
     * проверяет есть ли точка в маршруте, если есть то меняет текст кнопки на навзание этого маршрута
     * @param button
     * @param serverId
     * иначе выводит на кнопке надпись add
     */
    private void checkItemInRoute(Button button, String serverId) {
        RoutePointsTable routePointsTable = new RoutePointsTable(superMapActivity);
        // The table is created first so the select does not fail before any point has been saved.
        routePointsTable.createTableIfNotExists();
        SparseArray<HashMap<String, String>> select = routePointsTable.select(new String[]{"map_id"}, "server_id=?", new String[]{serverId});
        if (select.size() > 0) {
            Log.d(LOG_TAG, "Point 5");
            HashMap<String, String> routePoint = select.get(0);
            SparseArray<HashMap<String, String>> routes;

            RouteTable routeTable = new RouteTable(superMapActivity);
            // Above version 1 the route name is also filtered by the current app id.
            if (routePointsTable.getVersion() > 1) {
                routes = routeTable.select(new String[]{"name"}, "id=? AND app_id=?", new String[]{routePoint.get("map_id"), new Settings().getAppId(superMapActivity)});
            } else {
                routes = routeTable.select(new String[]{"name"}, "id=?", new String[]{routePoint.get("map_id")});
            }

            routeTable.closeDatabase();
            // When the point's route row is missing, the button keeps its earlier text.
            if (routes.size() > 0) {
                button.setText(routes.get(0).get("name").toUpperCase());
                button.setBackgroundColor(Color.GRAY);
            }
        } else {
            // Only this branch sets the add text; the button color stays as the caller set it.
            button.setText(superMapActivity.getString(R.string.default_add));
        }
    }
}
