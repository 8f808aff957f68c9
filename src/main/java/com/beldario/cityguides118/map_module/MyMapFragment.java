/*
 * Shows a map inside the hosting SuperMapActivity, puts a marker on it for each item of the
 * activity's data that lies inside the visible camera bounds, and highlights a tapped item with
 * one reusable selection marker. onActivityCreated wires up the MapView and asks for the map
 * asynchronously. onMapReady stores the map, installs the listeners, centres the camera and loads
 * the markers. After that, every camera move starts a delayed marker refresh and a coverage check.
 * The waiter and coverageWaiter flags let only one of each run at a time. Marker sets are worked out on
 * background threads, one pass at a time, while markers are added and removed on the UI thread.
 * previousFilteredData and itemsMap hold the state shared between passes. onPause saves the
 * camera, clears the map and has the next pass start from an empty previous layer, so it rebuilds
 * every marker.
 */
package com.beldario.cityguides118.map_module;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.binder_module.BindHelper;
import com.beldario.cityguides118.database.DbManager;
import com.beldario.cityguides118.database.UserTable;
import com.beldario.cityguides118.helper.AdmobUtil;
import com.beldario.cityguides118.helper.FlurryUtil;
import com.beldario.cityguides118.helper.GeoPoint;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.interfaces.OnEventSend;
import com.beldario.cityguides118.interfaces.OnSuperMap;
import com.beldario.cityguides118.interfaces.OnSuperMapToolbar;
import com.beldario.cityguides118.map_module.SuperMapActivity.DataType;
import com.beldario.cityguides118.map_module.helper.MarkerIconHelper;
import com.beldario.cityguides118.map_module.route.FavoriteRouteMapActivity;
import com.beldario.cityguides118.map_module.route.RouteMapActivity;
import com.beldario.cityguides118.views.BigCircleView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * The drag callbacks are empty. Marker and map clicks are handled by anonymous listeners that
 * mapTuning installs, and View.OnClickListener serves only the two zoom circles.
 */
public class MyMapFragment extends Fragment implements GoogleMap.OnMarkerDragListener, OnMapReadyCallback, View.OnClickListener {
    final String LOG_TAG = "MyMapFragment";

    /**
     * These three are cast from the host in onAttach and stay null when the host does not
     * implement the interface.
     */
    private OnSuperMapToolbar onSuperMapToolbar;
    private OnSuperMap onSuperMap;
    private OnEventSend onEventSend;

    View fragmentView;
    SuperMapActivity superMapActivity;
    BindHelper bindHelper;
    //Map<String, String>[] that allows to correctly remove duplicate points
    private SparseArray<HashMap<String, String>> previousFilteredData;

    /**
     * Links each marker drawn on the map to the item HashMap it was built from. The click listener
     * uses it to find the item behind a tapped marker. Entries are added on the UI thread in
     * addSingleMarker and removed on it in deleteOtherMarkers.
     */
    HashMap<Marker, Object> itemsMap = new HashMap<>();

    /**
     * The one highlight marker, created hidden at 0,0 by addSelectedMarker and then moved and
     * shown by showSelectedMarker. The marker click listener treats its visibility as "an item is
     * currently selected".
     */
    private Marker selectedMarker;
    private DataType dataType;
    MarkerIconHelper markerIconHelper;
    MyPreferencesManager myPreferencesManager;
    private int titleColor;
    private RelativeLayout firstRl;
    /**
     * The requested start position from the arguments. chooseMapCenter treats both values being
     * non-zero as a request to open there at zoom 17.
     */
    private double goToLatitude;
    private double goToLongitude;

    private String admobBannerId = "";
    SupportMapFragment supportMapFragment;
    private MapView mapView;
    private String appId;
    /**
     * Stays null until onMapReady runs, and most methods below return early while it is null.
     */
    private GoogleMap map;

    public MyMapFragment() {
    }

    /**
     * Puts every parameter into the arguments bundle so the values survive when the fragment is
     * re-created. onCreateView reads them back with the same keys, with marginTop stored under
     * "margin".
     */
    public static MyMapFragment newInstance(DataType dataType, int titleColor, int marginTop,
                                            boolean isSingle, String admobBannerId, double goToLatitude,
                                            double goToLongitude, String appId) {
        MyMapFragment fragment = new MyMapFragment();
        Bundle args = new Bundle();
        args.putSerializable("dataType", dataType);
        args.putInt("titleColor", titleColor);
        args.putInt("margin", marginTop);
        args.putBoolean("isSingle", isSingle);
        args.putString("admobBannerId", admobBannerId);
        args.putDouble("goToLatitude", goToLatitude);
        args.putDouble("goToLongitude", goToLongitude);
        args.putString("appId", appId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast is unconditional and throws ClassCastException for any other host. The three
        // interface casts below fall back to null instead.
        superMapActivity = (SuperMapActivity) context;
        markerIconHelper = new MarkerIconHelper(context);
        bindHelper = new BindHelper();

        try {
            onSuperMapToolbar = (OnSuperMapToolbar) context;
        } catch (ClassCastException e) {
            onSuperMapToolbar = null;
        }

        try {
            onSuperMap = (OnSuperMap) context;
        } catch (ClassCastException e) {
            onSuperMap = null;
        }
        try {
            onEventSend = (OnEventSend) context;
        } catch (ClassCastException e) {
            onEventSend = null;
        }
    }

    FrameLayout relationContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setRetainInstance keeps this object alive, so fragmentView may still be an old view
        // attached to an old parent. It is detached first, and then the reference is replaced by a
        // freshly inflated view.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }
        fragmentView = inflater.inflate(R.layout.map_fragment, container, false);
        myPreferencesManager = new MyPreferencesManager(superMapActivity);
        relationContainer = (FrameLayout) fragmentView.findViewById(R.id.map_fragment_relations_container);
        // The fragment instance is kept across configuration changes. Its fields, including
        // previousFilteredData and the waiter flags, carry over, while the view is rebuilt here
        // each time.
        setRetainInstance(true);
        int marginTop = 0;
        boolean isSingle = false;

        // Without arguments the defaults stay in place: marginTop 0, isSingle false, titleColor 0,
        // a null dataType and zero go-to coordinates.
        Bundle bundle = getArguments();
        if (bundle != null) {
            titleColor = bundle.getInt("titleColor");
            dataType = (DataType) bundle.getSerializable("dataType");
            marginTop = bundle.getInt("margin");
            isSingle = bundle.getBoolean("isSingle");
            admobBannerId = bundle.getString("admobBannerId");
            appId = bundle.getString("appId");
            goToLatitude = bundle.getDouble("goToLatitude");
            goToLongitude = bundle.getDouble("goToLongitude");
        }
        firstRl = (RelativeLayout) fragmentView.findViewById(R.id.map_fragment_google_main);

        if (onSuperMapToolbar != null) {
            firstRl.setPadding(0, 0, 0, 0);
        }
        // In a multi-pane layout the map area is pushed down by marginTop pixels. A single map
        // instead gets its zoom buttons vertically centred with no margins.
        if (!isSingle) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) firstRl.getLayoutParams();
            params.setMargins(0, marginTop, 0, 0);
            firstRl.setLayoutParams(params);
        }
        LinearLayout plusMinus = (LinearLayout) fragmentView.findViewById(R.id.online_map_zoom_container);
        if (isSingle) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) plusMinus.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            plusMinus.setLayoutParams(params);
        }

        setPlusCircle();
        setMinusCircle();

        return fragmentView;
    }

    // set plus circle
    private void setPlusCircle() {
        BigCircleView plusCircle = (BigCircleView) fragmentView.findViewById(R.id.online_map_plus);
        if (plusCircle != null) {
            // Below API 19 the circle uses white icons on a titleColor pressed background. From
            // API 19 it uses black icons on white.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                plusCircle.setPressedBackground(titleColor);
                plusCircle.setImageResource(R.drawable.ic_add_white_24dp);
            } else {
                plusCircle.setPressedBackground(Color.WHITE);
                plusCircle.setImageResource(R.drawable.ic_add_black_24dp);
            }
            plusCircle.setOnClickListener(this);
        }
    }

    // set minus circle
    private void setMinusCircle() {
        BigCircleView minusCircle = (BigCircleView) fragmentView.findViewById(R.id.online_map_minus);
        if (minusCircle != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                minusCircle.setPressedBackground(titleColor);
                minusCircle.setImageResource(R.drawable.ic_remove_white_24dp);
            } else {
                minusCircle.setPressedBackground(Color.WHITE);
                minusCircle.setImageResource(R.drawable.ic_remove_black_24dp);
            }
            minusCircle.setOnClickListener(this);
        }
    }

    /**
     * Adds a bottom banner only when a banner id is set, the "offline_map_access" preference is 0
     * and the host reports internet access. For example, a stored value of 1 skips the ad, and the
     * MapView margins are zeroed instead so the map fills the space. It is called right after
     * mapView is assigned, so the else branch normally finds it non-null.
     */
    private void loadAds() {
        int is_premium = myPreferencesManager.loadIntPreferences("offline_map_access");
        if (admobBannerId != null && !admobBannerId.isEmpty() && is_premium == 0 && onSuperMap.isInternetAvailable()) {
            AdView mAdView = new AdView(getContext());
            mAdView.setAdUnitId(admobBannerId);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.loadAd(AdmobUtil.getRequest());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The banner is added to firstRl after the map, so it is drawn over the bottom of the
            // map.
            firstRl.addView(mAdView, params);
        } else {
            if (mapView != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                mapView.setLayoutParams(params);
            }
        }
    }

    /**
     * Closes the activity's info window and restores the default circle state. It does nothing
     * when the fragment is not attached to a SuperMapActivity.
     */
    private void hideInfoWindow() {
        if (superMapActivity != null) {
            superMapActivity.hideInfoWindow();
            showCircles();
        }
    }

    private void showCircles() {
        superMapActivity.hideCircles();
        superMapActivity.showSecondSmallCircle(0);
    }

    /**
     * Applies only to RouteMapActivity hosts. The text view is made visible even when
     * getAllDistance returns null; in that case it keeps its layout text.
     */
    public void showRouteDistance() {
        if (superMapActivity instanceof RouteMapActivity) {
            TextView textView = (TextView) fragmentView.findViewById(R.id.map_fragment_route_distance);
            textView.setVisibility(View.VISIBLE);
            String distance = ((RouteMapActivity) superMapActivity).getAllDistance();
            if (distance != null)
                textView.setText(distance + " km.");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(LOG_TAG, "onActivityCreated");

        // A NullPointerException while setting up the MapView is reported as an analytics event
        // instead of crashing. mapView may then stay null, and onResume reports its own failure.
        try {
            View testView = fragmentView.findViewById(R.id.map_fragment_mymap);
            if (testView != null) {
                // The retained fragment's earlier view went without onDestroy, so its MapView is
                // destroyed as this view's takes its place.
                if (mapView != null)
                    mapView.onDestroy();
                mapView =  (MapView) testView;
                // A map of an earlier view went with that view, and so did its markers; onMapReady
                // gives this view's map, on which the next pass rebuilds every marker.
                map = null;
                itemsMap.clear();
                isLayerCleared = true;

                // MapView needs the host lifecycle forwarded to it. onCreate happens here, and
                // onResume, onPause, onDestroy and onLowMemory are forwarded below. getMapAsync
                // later calls onMapReady on this fragment.
                mapView.onCreate(savedInstanceState);
                mapView.getMapAsync(this);
                loadAds();
            }
        } catch (NullPointerException ex) {
            superMapActivity.sendEvent("errors", "online map", "on activity created");
        }
    }

    /**
     * Runs only once map is set. It turns off the built-in zoom, indoor, toolbar and location
     * buttons, because the fragment draws its own zoom circles. It then installs all map
     * listeners.
     */
    private void mapTuning() {
        if (map != null) {
            MapsInitializer.initialize(superMapActivity);
            map.getUiSettings().setZoomControlsEnabled(false);

            map.getUiSettings().setIndoorLevelPickerEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);

            // Returning false keeps the default behaviour of moving to the user's position. The
            // toast only reports that no location fix is available yet.
            map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    if (map.getMyLocation() == null) {
                        Toast.makeText(superMapActivity, getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }
            });

            // A long press stores a point only when the host is a FavoriteMapActivity. Other hosts
            // ignore it.
            map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                public void onMapLongClick(LatLng point) {
                    if (superMapActivity instanceof FavoriteMapActivity) {
                        saveTempPointInUserDb(point);
                    }
                }
            });

            // Caches every location update from the map's my-location layer. getLastLocation and
            // findMyLocation read this cached value.
            map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    currentLocation = location;
                }
            });

            // The Handler is created on the UI thread, so the delayed refresh runs there too. Only
            // the first camera change while waiter is true schedules a refresh 500 ms later.
            // addMarkers sets waiter back to true when its pass finishes, and camera changes in
            // between are ignored. For example, three changes within 300 ms lead to one refresh.
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(final CameraPosition cameraPosition) {
                    if (waiter) {
                        waiter = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshAllMarkers(false);
                            }
                        }, 500);
                    }

                    // coverageWaiter works the same way for the coverage check, which runs on its own
                    // thread and only when the activity's helper reports internet access. Both
                    // return paths of showDownloadOtherMapButton set coverageWaiter back to true.
                    if (coverageWaiter && superMapActivity.helper.isInternetAvailable()) {
                        coverageWaiter = false;

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                showDownloadOtherMapButton(cameraPosition.target);
                            }
                        }).start();
                    }
                }
            });


            // When the highlight is showing, any marker tap only clears the selection. Otherwise
            // the tapped marker's item is looked up in itemsMap; a marker without an entry does
            // nothing. Returning false lets the map's default marker behaviour run as well.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker) {
                    if (selectedMarker.isVisible()) {
                        hideInfoWindow();
                        hideSelectedMarker();
                    } else {
                        Object locationObj = itemsMap.get(marker);
                        if (locationObj != null) {
                            @SuppressWarnings("unchecked")
                            HashMap<String, String> location = (HashMap<String, String>) locationObj;
                            hideInfoWindow();
                            superMapActivity.showInfoWindow(location, null, map);
                            selectMarker(location, marker);
                        }
                    }
                    return false;
                }
            });

            // A tap on empty map closes the info window and hides the highlight.
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    hideInfoWindow();
                    restoreMarker("map click");
                }
            });
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    /**
     * Runs on a background thread, so every view change goes through runOnUiThread. When
     * bindHelper reports the camera target as inside the map, the relations container is hidden.
     * Otherwise addMapToContainer fills it, and it is shown and raised only if it received
     * children.
     */
    private void showDownloadOtherMapButton(LatLng latLng) {
        boolean isPointOnMap = bindHelper.isPointOnMap(latLng.latitude, latLng.longitude, myPreferencesManager);
        if (isPointOnMap) {
            coverageWaiter = true;

            superMapActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    relationContainer.setVisibility(View.GONE);
                }
            });
            return;
        }


        superMapActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

        // This call is made from the background thread started in the camera listener.
        superMapActivity.bindHelper.addMapToContainer(onEventSend, superMapActivity, relationContainer, latLng.latitude, latLng.longitude, myPreferencesManager);
        superMapActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (relationContainer.getChildCount() > 0) {
                    relationContainer.setVisibility(View.VISIBLE);
                    relationContainer.bringToFront();
                }
            }
        });
        coverageWaiter = true;
    }

    /**
     * Set only by the my-location listener, and null until the first fix arrives.
     */
    private Location currentLocation;

    public Location getLastLocation() {
        return currentLocation;
    }

    /**
     * Stores a long-pressed point as a user point (user_point 1, favorite 0) with a random int,
     * possibly negative, as its server_id. The name uses four decimals, so 52.520008, 13.404954
     * becomes "52.5200, 13.4050", formatted with the default locale. The same id is then handed on
     * so that point's info window can be shown.
     */
    private void saveTempPointInUserDb(LatLng point) {
        DbManager table = new UserTable(superMapActivity);
        ContentValues cv = new ContentValues();

        int rand = new Random().nextInt();
        cv.put("server_id", rand);
        cv.put("name", String.format("%.4f", point.latitude) + ", " + String.format("%.4f", point.longitude));
        cv.put("country", "");
        cv.put("city", "");
        cv.put("address", "");
        cv.put("icon_url", "");
        cv.put("latitude", point.latitude);
        cv.put("longitude", point.longitude);
        cv.put("more_info_url", "");
        cv.put("favorite", 0);
        cv.put("user_point", 1);
        cv.put("description", "");

        // The database is closed right after the single insert.
        table.insert(cv);
        table.closeDatabase();

        showLongClickInfoWindow(rand);
    }

    /**
     * Requests permission when it is missing. With permission it jumps to the cached location at
     * zoom 12, and it does nothing while no fix has arrived yet. When the host does not implement
     * OnSuperMap, the permission check is skipped.
     */
    public void findMyLocation() {
        if (onSuperMap != null && !onSuperMap.checkGpsPermission()) {
            onSuperMap.requestGpsPermission();
        } else {
            if (currentLocation != null) {
                double lat = currentLocation.getLatitude();
                double lng = currentLocation.getLongitude();

                setMapFocus(new LatLng(lat, lng), 12);
            }
        }
    }

    /**
     * Stores the new id on the activity as a string and reloads the activity's markers. It then
     * refreshes the map with the info window closed so the new point is drawn.
     */
    private void showLongClickInfoWindow(int serverId) {
        superMapActivity.serverIdTemp = String.valueOf(serverId);
        superMapActivity.getAllMarkers();
        refreshAllMarkers(true);
    }

    //setting map type
    private void setMapType() {
        if (map == null)
            return;
        int mapType = 0;
        if (myPreferencesManager != null)
            mapType = myPreferencesManager.loadIntPreferences("map_type_online");
        if (mapType == 0) {
            //normal
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (mapType == 1) {
            //hybrid
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else if (mapType == 2) {
            //satellite
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else if (mapType == 3) {
            //terrain
            map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }
    }

    /**
     * Jumps without animation and does nothing before the map is ready. The move still reaches the
     * camera listener and can start a marker refresh.
     */
    public void setMapFocus(LatLng latLng, int zoom) {
        if (map == null) {
            return;
        }
        CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
        map.moveCamera(camera);
    }

    /*
    * Setting a new marker
    */
    private void addSelectedMarker() {
        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(0, 0)).visible(false);
        if(map != null)
            selectedMarker = map.addMarker(markerOptions);
    }

    /*
    * Show marker with indication that the marker has been selected
    */
    private void showSelectedMarker(LatLng latLng, String iconUrl) {
        // Attractions with an icon URL are drawn centred, so they get the big circle centred on
        // the point. Everything else is a pin anchored at its bottom middle, matching the anchors
        // used in addSingleMarker.
        Drawable circleDraw;
        if (dataType.equals(DataType.ATTRACTIONS) && iconUrl != null && !iconUrl.isEmpty()) {
            circleDraw = getResources().getDrawable(R.drawable.circle_selected_big);
            selectedMarker.setAnchor(0.5f, 0.5f);
        } else {
            circleDraw = getResources().getDrawable(R.drawable.circle_selected);
            selectedMarker.setAnchor(0.5f, 1f);
        }
        Bitmap markerIcon = markerIconHelper.drawableToBitmap(circleDraw);
        BitmapDescriptor iconBitmap = BitmapDescriptorFactory.fromBitmap(markerIcon);
        selectedMarker.setPosition(latLng);
        selectedMarker.setIcon(iconBitmap);
        selectedMarker.setVisible(true);
    }

    private void hideSelectedMarker(){
        selectedMarker.setVisible(false);
    }

    /*
    * This method shows the selection marker at the item's position.
    * @param location item data
    * @param marker current marker
    */
    private void selectMarker(HashMap<String, String> location, Marker marker) {
        Log.d(LOG_TAG, "selectMarker");
        String iconUrl = location.get("icon_url");

        double lat = MapHelper.getLat(location);
        double lng = MapHelper.getLng(location);
        LatLng latLng = new LatLng(lat, lng);
        Log.d(LOG_TAG, "latLng: " + latLng);

        showSelectedMarker(latLng, iconUrl);
    }

    /*
    * This method adds markers into map camera boundaries.
    * Only markers that appeared or disappeared are added or removed, the rest stay on the map.
    */
    private void addMarkersInSeparateThread() {
        if (map == null || superMapActivity == null || superMapActivity.data == null) {
            return;
        }
        final LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;

        new Thread(new Runnable() {
            @Override
            public void run() {
                addMarkers(latLngBounds);
            }
        }).start();
    }

    public void refreshAllMarkers(boolean isHideInfoWindow) {
        if (isHideInfoWindow) {
            hideInfoWindow();
        }
        addMarkersInSeparateThread();
    }

    /**
     * Updates markers by difference using "server_id". For example, with previous items {A,B,C}
     * and current items {B,C,D}, repeatSet becomes {B,C}, deleteOtherMarkers removes A, and only D
     * is added. On the first pass, or after onPause or a new view cleared the layer, nothing
     * repeats and every item is added. Passes run one at a time, each against the layer the one
     * before left.
     */
    private synchronized void addMarkers(LatLngBounds bounds) {
        if (isLayerCleared) {
            isLayerCleared = false;
            previousFilteredData = null;
        }
        HashSet<String> repeatSet = new HashSet<>();
        SparseArray<HashMap<String, String>> currentFilteredData = superMapActivity.mapHelper.getMarkersInBounds(superMapActivity.data, null, bounds, dataType.equals(DataType.ATTRACTIONS));

        if (previousFilteredData != null) {
            for (int i = 0; i < currentFilteredData.size(); i ++) {
                String serverId = currentFilteredData.get(i).get("server_id");
                if (checkServerIdInPreviousLayer(serverId)) {
                    repeatSet.add(serverId);
                }
            }
            deleteOtherMarkers(currentFilteredData);
        }

        // The previous layer is replaced before the new markers are posted, so the next pass
        // compares against this one.
        previousFilteredData = currentFilteredData;

            for (int i = 0; i < currentFilteredData.size(); i++) {
                HashMap<String, String> location = currentFilteredData.get(i);

                if (!repeatSet.contains(location.get("server_id"))) {
                    addSingleMarker(location);
                }
            }

        Log.d(LOG_TAG, "itemsMap.size() = " + itemsMap.size());
        // Reopens the camera listener's refresh gate once this pass is done.
        waiter = true;
    }

    /**
     * Runs on the worker thread. It parses the coordinates and skips an item whose text is not a
     * number. The icon bitmap is built off the UI thread, and only the map.addMarker call and the
     * itemsMap entry are posted to the UI thread.
     */
    private void addSingleMarker(final HashMap<String, String> location) {
        double latitude;
        String latitudeStr = location.get("latitude");
        try {
            latitude = Double.valueOf(latitudeStr);
        } catch (NumberFormatException ex) {
            return;
        }
        double longitude;
        String longitudeStr = location.get("longitude");
        try {
            longitude = Double.valueOf(longitudeStr);
        } catch (NumberFormatException ex) {
            return;
        }
        LatLng latLng = new LatLng(latitude, longitude);

        final MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        BitmapDescriptor iconBitmap;

        // Attraction icons loaded from a URL are centred on the point. Default pin icons are
        // anchored bottom-centre so the tip sits on the coordinate.
        if (dataType.equals(DataType.ATTRACTIONS)) {
            String iconUrl = location.get("icon_url");
            if (iconUrl != null && !iconUrl.isEmpty()) {
                Bitmap markerIcon = markerIconHelper.getBitmapIconForAttraction(location, onSuperMap.isInternetAvailable(), iconUrl, appId);
                iconBitmap = BitmapDescriptorFactory.fromBitmap(markerIcon);
                markerOptions.anchor(0.5f, 0.5f);
            } else {
                Bitmap markerIcon = markerIconHelper.getBitmapIcon(location);
                iconBitmap = BitmapDescriptorFactory.fromBitmap(markerIcon);
                markerOptions.anchor(0.5f, 1f);
            }

        } else {
            Bitmap markerIcon = markerIconHelper.getBitmapIcon(location);
            iconBitmap = BitmapDescriptorFactory.fromBitmap(markerIcon);
            markerOptions.anchor(0.5f, 1f);
        }

        markerOptions.icon(iconBitmap);

        if (superMapActivity != null) {
            superMapActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // a pass begun on an earlier view's map may post here before onMapReady
                    if (map == null)
                        return;
                    final Marker marker = map.addMarker(markerOptions);
                    itemsMap.put(marker, location);
                }
            });
        }
    }

    /**
     * For each previous id, the while loop scans the current items. When j reaches the size, the
     * id was not found, and every marker whose item has that id is removed on the UI thread, where
     * itemsMap is scanned after the markers posted before have been added. For example, with 3
     * current items and an absent id, j goes 1, 2, 3 and the removal runs; with no current items
     * it runs for every previous id.
     */
    private void deleteOtherMarkers(SparseArray<HashMap<String, String>> currentFilteredData) {
        for (int i = 0; i < previousFilteredData.size(); i ++) {
            final String serverId = previousFilteredData.get(i).get("server_id");
            int j = 0;
            while (j < currentFilteredData.size() && !serverId.equals(currentFilteredData.get(j).get("server_id"))) {
                j ++;
            }
            if (j == currentFilteredData.size()) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Iterator<Map.Entry<Marker, Object>> entries = itemsMap.entrySet().iterator();
                            while (entries.hasNext()) {
                                Map.Entry<Marker, Object> entry = entries.next();
                                final String entryMarkerServerId = ((HashMap<String, String>) entry.getValue()).get("server_id");
                                if (entryMarkerServerId.equals(serverId)) {
                                    entry.getKey().remove();
                                    entries.remove();
                                }
                            }
                        }
                    });
                } catch (Exception ex) {
                    Log.d(LOG_TAG,"Delete exception: " + ex);
                }
            }
        }
    }

    /**
     * A linear scan of the previous layer, so each pass compares every current item with every
     * previous one.
     */
    private boolean checkServerIdInPreviousLayer(String serverId) {
        for (int i = 0; i < previousFilteredData.size(); i ++) {
            if (serverId.equals(previousFilteredData.get(i).get("server_id"))) {
                return true;
            }
        }
        return false;
    }

    /*
    * This method removes selection from location's marker
    * @param eventAction describes reason of calling the method
    */
    public void restoreMarker(String eventAction) {
        Log.d(LOG_TAG, "restoreMarker: " + eventAction);
        hideSelectedMarker();
    }

    /**
     * Restore the marker and select it again
     */
    private void restoreMarkerAndSelected(HashMap<String, String> location, Marker marker) {
        Log.d(LOG_TAG, "restoreMarkerAndSelected");
        selectMarker(location, marker);
    }

    /**
     * A missing mapView is reported to Flurry instead of crashing. The steps below mostly return
     * early until onMapReady has set map. After a pause they rebuild the highlight, camera,
     * markers and map settings that onPause cleared.
     */
    @Override
    public void onResume() {
        try {
            mapView.onResume();
        } catch (NullPointerException ex) {
            FlurryUtil.onError("online map", "mapView.onResume", ex);
        }
        super.onResume();

        Log.d(LOG_TAG, "onResume");

        addSelectedMarker();
        chooseMapCenter();
        refreshAllMarkers(true);
        addMyLocation();

        setTrafficType();
        setMapType();
    }

    /**
     * Traffic is shown only when the stored value is exactly 1; any other value turns it off.
     */
    private void setTrafficType() {
        if (map == null) {
            return;
        }

        int trafficType = myPreferencesManager.loadIntPreferences("map_is_traffic_on");
        if (trafficType == 1) {
            map.setTrafficEnabled(true);
        } else {
            map.setTrafficEnabled(false);
        }
    }

    /**
     * The my-location layer is enabled only when either the fine or the coarse location permission
     * is granted.
     */
    private void addMyLocation() {
        if (map == null) {
            return;
        }

        if (ActivityCompat.checkSelfPermission(superMapActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(superMapActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        map.setMyLocationEnabled(true);
    }

    /**
     * The camera is saved before clear removes every marker, including the highlight. The
     * my-location layer is turned off only under a granted permission. The next pass empties
     * previousFilteredData and so treats every item as new.
     */
    @Override
    public void onPause() {
        if (mapView != null)
            mapView.onPause();
        super.onPause();
        Log.d(LOG_TAG, "onPause");
        saveLastCoordinate();
        if (map != null) {
            map.clear();

            if (ActivityCompat.checkSelfPermission(superMapActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(superMapActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(false);
            }
        }
        isLayerCleared = true;
        hideInfoWindow();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (supportMapFragment != null && getFragmentManager() != null && getFragmentManager().beginTransaction() != null) {
            try {
                getFragmentManager().beginTransaction().remove(supportMapFragment).commit();
                supportMapFragment = null;
            } catch (Exception ex) {}
        }

        // The view is detached from its parent because the retained fragment keeps the
        // fragmentView reference after its view is destroyed.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A constant key and value are written first, and the superclass then adds the fragment's
        // own state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

        super.onSaveInstanceState(outState);
    }

    /**
     * Chooses an icon in the same way as addSingleMarker, but sets no anchor.
     */
    private BitmapDescriptor getItemIcon(HashMap<String, String> marker) {
        BitmapDescriptor iconBitmap;

        if (dataType.equals(DataType.ATTRACTIONS)) {
            String iconUrl = marker.get("icon_url");
            if (iconUrl != null && !iconUrl.isEmpty()) {
                Bitmap markerIcon = markerIconHelper.getBitmapIconForAttraction(marker, onSuperMap.isInternetAvailable(), iconUrl, appId);
                iconBitmap = BitmapDescriptorFactory.fromBitmap(markerIcon);
            } else {
                Bitmap markerIcon = markerIconHelper.getBitmapIcon(marker);
                iconBitmap = BitmapDescriptorFactory.fromBitmap(markerIcon);
            }

        } else {
            Bitmap markerIcon = markerIconHelper.getBitmapIcon(marker);
            iconBitmap = BitmapDescriptorFactory.fromBitmap(markerIcon);
        }

        return iconBitmap;
    }

    private void onSavedMarkerIconChanged() {

    }

    /**
     * Picks the camera position in this priority order. A non-zero go-to point opens at zoom 17. A
     * FavoriteRouteMapActivity restores the saved camera. Otherwise, a one-time isNeedMapCenter
     * request fits the data points. Next comes the saved camera, then the data points, and finally
     * the default centre. For example, the first opening with data fits the points, and after a
     * pause and resume the saved camera is used because the flag was cleared. A coordinate of
     * exactly 0 counts as unset.
     */
    public void chooseMapCenter() {
        double latitude;
        double longitude;
        int altitude;

        if (goToLongitude != 0 && goToLatitude != 0) {
            setMapFocus(new LatLng(goToLatitude, goToLongitude), 17);
        } else {
            latitude = myPreferencesManager.loadFloatPreferences("last_latitude");
            longitude = myPreferencesManager.loadFloatPreferences("last_longitude");
            altitude = myPreferencesManager.loadIntPreferences("last_zoom");
            if (superMapActivity instanceof FavoriteRouteMapActivity && latitude != 0 && longitude != 0 && altitude != 0) {
                setMapFocus(new LatLng(latitude, longitude), altitude);
            } else {
                if (superMapActivity.data != null && superMapActivity.data.size() > 0 && superMapActivity.isNeedMapCenter) {
                    superMapActivity.isNeedMapCenter = false;
                    setMapCenterBetweenPoints();
                } else {
                    if (latitude != 0 && longitude != 0 && altitude != 0) {
                        setMapFocus(new LatLng(latitude, longitude), altitude);
                    } else {
                        if (superMapActivity.data != null && superMapActivity.data.size() > 0 && map != null) {
                            setMapCenterBetweenPoints();
                        } else {
                            setDefaultCenter();
                        }
                    }
                }

            }
        }
    }

    /**
     * Gates for the camera listener. waiter guards the marker refresh and coverageWaiter guards the
     * coverage check, and each is set back to true when its pass ends.
     */
    boolean waiter = true;
    boolean coverageWaiter = true;

    /**
     * Set on the UI thread where the map loses its markers (onPause, a new view). The next pass
     * empties the previous layer, so a pass still running does not find it emptied under it.
     */
    private volatile boolean isLayerCleared = false;

    /**
     * Stores the camera target as floats and the zoom truncated to an int; for example, zoom 14.7
     * is saved as 14.
     */
    protected void saveLastCoordinate() {
        if (map != null){
            myPreferencesManager.saveFloatPreferences("last_latitude", (float) map.getCameraPosition().target.latitude);
            myPreferencesManager.saveFloatPreferences("last_longitude", (float) map.getCameraPosition().target.longitude);
            myPreferencesManager.saveIntPreferences("last_zoom", (int) map.getCameraPosition().zoom);
        }
    }

    /**
     * Zooms to the activity's getAltitudeForMapCenter value plus 2. The centre is taken from
     * stored strings, and an empty string gives 0. A non-numeric stored string makes
     * Double.valueOf throw NumberFormatException.
     */
    private void setDefaultCenter() {
        final double DEFAULT_LATITUDE = 0;
        final double DEFAULT_LONGITUDE = 0;

        int altitude = superMapActivity.getAltitudeForMapCenter() + 2;

        double centerLatitude;
        double centerLongitude;
        String centerLatitudeString = myPreferencesManager.loadStringPreferences("latitude_center");
        Log.d(LOG_TAG, "centerLatitudeString= " + centerLatitudeString);
        if(centerLatitudeString.equals("")){
            centerLatitude = DEFAULT_LATITUDE;
        } else {
            centerLatitude = Double.valueOf(centerLatitudeString);
        }
        String centerLongitudeString = myPreferencesManager.loadStringPreferences("longitude_center");
        Log.d(LOG_TAG, "centerLongitudeString= " + centerLongitudeString);
        if(centerLongitudeString.equals("")){
            centerLongitude = DEFAULT_LONGITUDE;
        } else {
            centerLongitude = Double.valueOf(centerLongitudeString);
        }

        if (map != null) {
            Log.d(LOG_TAG, "set camera position");
            setMapFocus(new LatLng(centerLatitude, centerLongitude), altitude);
        }
    }

    /**
     * The activity computes the centre of its points and returns it as a GeoPoint whose altitude
     * is used as the zoom level. Without data or a map, it falls back to the default centre.
     */
    public void setMapCenterBetweenPoints(){
        if(superMapActivity.data != null && superMapActivity.data.size() > 0 && map != null){
            double lat;
            double lon;
            GeoPoint center = superMapActivity.calculateMapCenter();
            lat = center.getLatitude();
            lon = center.getLongitude();
            setMapFocus(new LatLng(lat, lon), center.getAltitude());
        } else {
            setDefaultCenter();
        }
    }

    /**
     * Forwards the lifecycle to the MapView, as it requires.
     */
    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * map is assigned first so the calls below do not return early. The listeners are installed
     * before chooseMapCenter moves the camera, so that move reaches the camera listener and can
     * schedule a refresh for the new bounds. The highlight marker is created last.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(LOG_TAG, "Map ready");
        map = googleMap;
        mapTuning();
        showRouteDistance();
        showCircles();
        refreshAllMarkers(true);
        chooseMapCenter();
        addMyLocation();

        setTrafficType();
        setMapType();
        addSelectedMarker();
    }

    /**
     * Each circle zooms one level in or out with animation. Taps before the map is ready are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.online_map_plus:
                if (map != null) {
                    CameraUpdate zoom = CameraUpdateFactory.zoomIn();
                    map.animateCamera(zoom);
                }
                break;
            case R.id.online_map_minus:
                if (map != null) {
                    CameraUpdate zoom = CameraUpdateFactory.zoomOut();
                    map.animateCamera(zoom);
                }
                break;
        }
    }
}
