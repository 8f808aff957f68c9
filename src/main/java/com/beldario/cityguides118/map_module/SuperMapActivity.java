/*
 * Abstract base activity for map screens that hosts one container in which a Google map fragment,
 * an offline forge map fragment or a list fragment is shown, chosen by the inherited mapTrigger
 * string in replaceFragment. onCreate wires preferences, Firebase, billing, location, ads and the
 * unzip receiver, then builds each fragment once and shows one of them. Subclasses load points
 * into the shared data array, and refresh, sort and text search calls push that data into
 * whichever fragment or adapter exists. Opening the offline map goes through a buy dialog with a
 * launch counter, and center and zoom values are derived from coordinate spans.
 */
package com.beldario.cityguides118.map_module;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.evrotro.hotels.views.HotelListView;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.activities.AttractionsActivity;
import com.beldario.cityguides118.adapters.AttractionsAdapter;
import com.beldario.cityguides118.adapters.FoursquareAdapter;
import com.beldario.cityguides118.billing.AccessHelper;
import com.beldario.cityguides118.billing.BillingHelper;
import com.beldario.cityguides118.binder_module.BindHelper;
import com.beldario.cityguides118.helper.ActivityInterface;
import com.beldario.cityguides118.helper.AdsInterstitialHelper;
import com.beldario.cityguides118.helper.FirebaseUtil;
import com.beldario.cityguides118.helper.GeoPoint;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.LangHelper;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.MyTaskGet;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.helper.UnZipHelper;
import com.beldario.cityguides118.helper.UnzipReceiver;
import com.beldario.cityguides118.interfaces.OnEventSend;
import com.beldario.cityguides118.interfaces.OnSuperMap;
import com.beldario.cityguides118.map_module.contact_page.FavoriteContactPageActivity;
import com.beldario.cityguides118.map_module.contact_page.NormalContactPageActivity;
import com.beldario.cityguides118.map_module.route.AttractionsRouteMapActivity;
import com.beldario.cityguides118.utils.ColorsManager;
import com.beldario.cityguides118.views.SignInSnackBar;

import java.io.File;
import java.util.HashMap;

public abstract class SuperMapActivity extends SuperOfflineMapActivity implements ActivityInterface, OnSuperMap, OnEventSend {
    /**
     * Intent action that the UnzipReceiver is registered for in onCreate and unregistered for in
     * onDestroy.
     */
    public static final String BROADCAST_ACTION = "com.beldario.supermap.downloadfinished";
    public static final int CIRCLE_TYPE_DIRECTIONS = 0;
    public static final int CIRCLE_TYPE_MY_POSITION = 1;
    /**
     * Holds the same value as CIRCLE_TYPE_MY_POSITION; showSecondSmallCircle compares its argument
     * with the literal 1 and treats every other value as the my-location button.
     */
    public static final int CIRCLE_TYPE_TO_MAP = 1;
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_FINE_LOCATION = 113;
    private static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * Static, so the free buy dialog appears at most once while the class stays loaded, across
     * every instance of this activity.
     */
    private static boolean isBuyAlertShowed;
    /**
     * Reset to false each time an online or offline map is shown, just before showNativeAd runs.
     */
    static boolean isNativeAdClosed;
    protected BillingHelper billingHelper;
    BindHelper bindHelper;
    public int dp3;
    int dp16;
    int dp24;
    int dp50;
    int dp72;
    int dp80;
    private FrameLayout fl;
    protected FragmentManager fm;
    protected String fromLongClickServerId;
    protected String fromSearchServerId;
    protected Helper helper;
    ProgressBar indeterminateBar;
    protected InfoWindowHelper infoWindowHelper;
    /**
     * Passed to both map fragments only when onCreate creates them, so setSingle has an effect
     * only if called before that.
     */
    private boolean isSingle;
    protected boolean isUserPremium;
    protected LangHelper langHelper;
    protected HotelListView lv;
    protected DatabaseReference mDatabase;
    public ActionBarDrawerToggle mDrawerToggle;
    protected MapHelper mapHelper;
    protected MapListViewFragment mapListViewFragment;
    public MapOsmForgeFragment mapOsmForgeFragment;
    public String mapType;
    /**
     * Pixel offset below the status bar, action bar and switcher row, handed to every fragment so
     * its content starts beneath them.
     */
    private int marginForOfflineMap;
    public Marker marker;
    protected MyLocationManager myLocationManager;
    protected MyMapFragment myMapFragment;
    FrameLayout nativeAd;
    private FrameLayout nativeAdContainer;
    ImageView nativeClose;
    protected LinearLayout switcherLayout;
    protected LinearLayout textQueryLayout;
    protected TextView textQueryTv;
    protected int titleColor;
    UnzipReceiver unzipReceiver;
    final String LOG_TAG = "SuperMapActivity";
    /**
     * Shared point list: each entry maps keys such as latitude, longitude, name, id, server_id and
     * map_id to string values, and is sorted by mapHelper for the list adapters.
     */
    protected SparseArray<HashMap<String, String>> data = new SparseArray<>();
    String admobNumberNativeOffline = "";
    public String TAG = "";
    @Nullable
    protected String userId = null;
    protected String appId = "";
    protected String lang = "en";

    /**
     * Synchronous loader; onCreate uses it for every subclass except MapActivity, and refresh and
     * text search call it again.
     */
    protected abstract SparseArray<HashMap<String, String>> getAllMarkers();

    protected abstract void getAllMarkersAsync();

    /**
     * May return null, in which case refreshAllPossibleFragments builds a new adapter through
     * setMyAdapter.
     */
    protected abstract BaseAdapter getMarkersAdapter();

    @Override
    public abstract void hideInfoWindow();

    @Override
    public abstract boolean isInfoWindowAdded();

    protected abstract void setMyAdapter(Location location, CircleView circleView, CircleSmallView circleSmallView);

    protected abstract void showInfoWindow(HashMap<String, String> hashMap, View view, GoogleMap googleMap);

    /**
     * Kind of data the screen shows; FOURSQUARE drops the status bar height from the switcher's
     * top margin in onCreate.
     */
    public enum DataType {
        MARKERS,
        ATTRACTIONS,
        FOURSQUARE
    }

    // No native ad by default.
    public void showNativeAd() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Firebase fields, appId and mapHelper are set before super.onCreate; the remaining setup
        // reads myPreferencesManager after it.
        this.userId = FirebaseUtil.getUserId();
        this.mDatabase = FirebaseDatabase.getInstance().getReference();
        this.appId = new Settings().getAppId(this);
        this.mapHelper = new MapHelper(new MyPreferencesManager(this));
        super.onCreate(savedInstanceState);
        this.bindHelper = new BindHelper();
        this.titleColor = new ColorsManager(this).getTitleColor(this.myPreferencesManager);
        // A stored value of 1 marks the user as premium; any other value leaves the flag false.
        if (this.myPreferencesManager.loadIntPreferences("offline_map_access") == 1) {
            this.isUserPremium = true;
        }
        this.helper = new Helper(this);
        this.langHelper = new LangHelper(this.myPreferencesManager);
        updateLang();
        new AdsInterstitialHelper(this, this.myPreferencesManager).checkAdAndShow(this.helper.isInternetAvailable());
        // The anonymous subclass sends every premium status change from billing to
        // saveUserOnServer, which mirrors it in Firebase.
        this.billingHelper = new BillingHelper(this, false, "map") {
            @Override
            public void saveUserStatusToServer(boolean isPremium) {
                SuperMapActivity.this.saveUserOnServer(isPremium);
            }
        };
        this.billingHelper.makeNetworkQuery();
        // Location updates are ignored here; the manager is kept for getLocation calls when
        // sorting and is disconnected in onStop.
        this.myLocationManager = new MyLocationManager(this) {
            @Override
            public void onLocationAvailable(Location location) {
            }
        };
        this.infoWindowHelper = new InfoWindowHelper(this, this.mapMain, this.myLocationManager);
        this.indeterminateBar = (ProgressBar) findViewById(R.id.map_indeterminate_bar);
        // MapActivity loads its markers asynchronously; every other subclass loads them on the
        // spot.
        if (this instanceof MapActivity) {
            getAllMarkersAsync();
        } else {
            getAllMarkers();
        }
        this.fm = getSupportFragmentManager();
        this.switcherLayout = (LinearLayout) findViewById(R.id.map_switcher_layout);
        int actionBarHeight = getActionBarHeight();
        // The status bar inset is added only on KitKat and later and not for Foursquare data; for
        // example, at density 2 a 24dp status bar gives 48px and a 56dp action bar gives 112px, so
        // topMargin is 160px.
        int statusBarHeight = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !this.dataType.equals(DataType.FOURSQUARE)) ? getStatusBarHeight() : 0;
        RelativeLayout.LayoutParams switcherParams = (RelativeLayout.LayoutParams) this.switcherLayout.getLayoutParams();
        int topMargin = statusBarHeight + actionBarHeight;
        switcherParams.setMargins(0, topMargin, 0, 0);
        this.switcherLayout.setLayoutParams(switcherParams);
        this.textQueryLayout = (LinearLayout) findViewById(R.id.map_text_query_layout);
        this.textQueryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the query bar passes null to applyTextSearch, which stores null as the
                // subclass's text query and reloads the points.
                SuperMapActivity.this.applyTextSearch(null);
            }
        });
        this.textQueryTv = (TextView) findViewById(R.id.map_text_query);
        String admobNumberForMapBanner = getAdmobNumberForMapBanner();
        int switcherHeight = (int) this.helper.dipToPixel(48.0f);
        int adsMargin = (int) this.helper.dipToPixel(50.0f);
        // Continuing the example, a 48dp switcher adds 96px, so marginForOfflineMap becomes 256px.
        this.marginForOfflineMap = topMargin + switcherHeight;
        // Each fragment is created only when its field is still null, so switching views later
        // reuses the same instances and their state.
        if (this.myMapFragment == null) {
            this.myMapFragment = MyMapFragment.newInstance(this.dataType, this.titleColor, this.marginForOfflineMap, this.isSingle,
                    admobNumberForMapBanner, this.goToLatitude, this.goToLongitude, this.appId);
        }
        if (this.mapListViewFragment == null) {
            this.mapListViewFragment = new MapListViewFragment();
            Bundle args = new Bundle();
            args.putInt("margin", this.marginForOfflineMap);
            args.putInt("ads_margin", adsMargin);
            this.mapListViewFragment.setArguments(args);
        }
        if (this.mapOsmForgeFragment == null) {
            this.mapOsmForgeFragment = MapOsmForgeFragment.newInstance(this.dataType, this.titleColor, this.marginForOfflineMap, this.isSingle,
                    admobNumberForMapBanner, this.goToLatitude, this.goToLongitude, adsMargin, this.appId);
        }
        this.fl = (FrameLayout) findViewById(R.id.map_fragment_container);
        // Shows the fragment matching the current mapTrigger before the pixel sizes and native ad
        // views below are set up.
        replaceFragment();
        this.dp3 = (int) this.helper.dipToPixel(3.0f);
        this.dp16 = (int) this.helper.dipToPixel(16.0f);
        this.dp24 = (int) this.helper.dipToPixel(24.0f);
        this.dp72 = (int) this.helper.dipToPixel(72.0f);
        this.dp80 = (int) this.helper.dipToPixel(80.0f);
        IntentFilter filter = new IntentFilter(BROADCAST_ACTION);
        this.unzipReceiver = new UnzipReceiver(this);
        // Registered here and unregistered in onDestroy; the receiver reacts to the broadcast sent
        // when a download finishes.
        registerReceiver(this.unzipReceiver, filter);
        this.nativeAdContainer = (FrameLayout) findViewById(R.id.map_native_ad_container);
        this.nativeAd = (FrameLayout) findViewById(R.id.map_native_ad);
        this.nativeClose = (ImageView) findViewById(R.id.map_native_ad_close);
        this.admobNumberNativeOffline = this.myPreferencesManager.loadStringPreferences("admob_number_native_offline");
    }

    private String getAdmobNumberForMapBanner() {
        return this.myPreferencesManager.loadStringPreferences("admob_number_banner_guide");
    }

    // Falls back to 56dp when the theme has no action bar size.
    private int getActionBarHeight() {
        TypedValue typedValue = new TypedValue();
        int defaultHeight = (int) (Resources.getSystem().getDisplayMetrics().density * 56.0f);
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        return defaultHeight;
    }

    /**
     * Hides the whole ad container rather than only the ad; it does nothing if the container was
     * not found in the layout.
     */
    public void closeNativeAd() {
        Log.d(LOG_TAG, "closeNativeAd");
        if (this.nativeAdContainer != null) {
            this.nativeAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the inherited smallCircleSecond view is absent; otherwise it shows the
     * button, tints it with the current title color and rebinds its click handler on every call.
     */
    public void showSecondSmallCircle(int circleType) {
        if (this.smallCircleSecond == null) {
            return;
        }
        Log.d(LOG_TAG, "showSecondSmallCircle");
        int titleColor = new ColorsManager(this).getTitleColor(this.myPreferencesManager);
        this.smallCircleSecond.setVisibility(View.VISIBLE);
        this.smallCircleSecond.setPressedBackground(titleColor);
        // Type 1 makes the button toggle the list sort order; the preference read below does not
        // change what the button does.
        if (circleType == 1) {
            this.myPreferencesManager.loadIntPreferences("maplist_sort_type");
            this.smallCircleSecond.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SuperMapActivity.this.applySort();
                }
            });
            return;
        }
        // Any other type turns the button into a my-location button that centers whichever map
        // fragment is visible.
        this.smallCircleSecond.setImageResource(R.drawable.ic_my_location_white_24dp);
        this.smallCircleSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuperMapActivity.this.findMyLocation();
            }
        });
    }

    @Override
    public void updateOfflineMap() {
        if (this.mapOsmForgeFragment == null || !this.mapOsmForgeFragment.isVisible()) {
            return;
        }
        this.mapOsmForgeFragment.refreshMap(false);
    }

    private void findMyLocation() {
        // Both fragments are checked separately, and only visible ones are asked to locate the
        // user.
        if (this.myMapFragment != null && this.myMapFragment.isVisible()) {
            this.myMapFragment.findMyLocation();
        }
        if (this.mapOsmForgeFragment != null && this.mapOsmForgeFragment.isVisible()) {
            this.mapOsmForgeFragment.findMyLocation();
        }
    }

    @Override
    public void refreshAllPossibleFragments(boolean centerMap, boolean addOfflineAndOnlineMarkers, boolean isFromNearBy) {
        Log.d(LOG_TAG, "refreshAllPossibleFragments");
        if (addOfflineAndOnlineMarkers) {
            getAllMarkers();
        }
        if (this.mapListViewFragment != null && this.mapListViewFragment.isVisible()) {
            BaseAdapter adapter = getMarkersAdapter();
            if (adapter != null) {
                // The three adapter types share no refresh method here, so each is cast and given
                // the same sorted data.
                if (adapter instanceof MarkersAdapter) {
                    MarkersAdapter mA = (MarkersAdapter) adapter;
                    mA.refreshListView(this.mapHelper.sortData(this.myLocationManager.getLocation(), this.data));
                }
                if (adapter instanceof AttractionsAdapter) {
                    AttractionsAdapter aA = (AttractionsAdapter) adapter;
                    aA.refreshListView(this.mapHelper.sortData(this.myLocationManager.getLocation(), this.data));
                }
                if (adapter instanceof FoursquareAdapter) {
                    FoursquareAdapter fA = (FoursquareAdapter) adapter;
                    fA.refreshListView(this.mapHelper.sortData(this.myLocationManager.getLocation(), this.data));
                }
            } else {
                // With no adapter yet, a new one is built from the current location, without
                // circle views.
                setMyAdapter(this.myLocationManager.getLocation(), null, null);
            }
        }
        if (this.myMapFragment != null && this.myMapFragment.isVisible()) {
            this.myMapFragment.refreshAllMarkers(true);
            if (centerMap) {
                this.myMapFragment.setMapCenterBetweenPoints();
            }
        }
        if (this.mapOsmForgeFragment != null && this.mapOsmForgeFragment.isVisible()) {
            Log.d("Test", "hideInfoWindow forge refreshAllPossibleFragments");
            this.mapOsmForgeFragment.refreshAllMarkersAsync(isFromNearBy);
            // When the offline fragment holds route responses, centering shows the whole route;
            // otherwise it centers between the points.
            if (this.mapOsmForgeFragment.myResponseList.size() > 0) {
                if (centerMap) {
                    this.mapOsmForgeFragment.showWholeRouteOnMap();
                }
            } else if (centerMap) {
                this.mapOsmForgeFragment.setMapCenterBetweenPoints();
            }
        }
    }

    public void setSingle(boolean single) {
        this.isSingle = single;
    }

    /**
     * Toggles the stored sort type between 2 and 1: a stored 2 becomes 1, and any other value,
     * including one never saved, becomes 2.
     */
    private void applySort() {
        int sortType = this.myPreferencesManager.loadIntPreferences("maplist_sort_type");
        if (sortType == 2) {
            this.myPreferencesManager.saveIntPreferences("maplist_sort_type", 1);
        } else {
            this.myPreferencesManager.saveIntPreferences("maplist_sort_type", 2);
        }
        // Only marker and attraction adapters are re-sorted here; a Foursquare adapter keeps its
        // order until the next refresh.
        BaseAdapter adapter = getMarkersAdapter();
        if (adapter != null) {
            if (adapter instanceof MarkersAdapter) {
                MarkersAdapter mA = (MarkersAdapter) adapter;
                mA.refreshListView(this.mapHelper.sortData(this.myLocationManager.getLocation(), this.data));
            }
            if (adapter instanceof AttractionsAdapter) {
                AttractionsAdapter aA = (AttractionsAdapter) adapter;
                aA.refreshListView(this.mapHelper.sortData(this.myLocationManager.getLocation(), this.data));
            }
        }
    }

    @Override
    public void checkDownloadButton() {
        if (isNeedDownloadOfflineMap()) {
            Log.d(LOG_TAG, "Offline map NOT exist");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SuperMapActivity.this.mapOsmForgeFragment != null && SuperMapActivity.this.mapOsmForgeFragment.isVisible()) {
                        SuperMapActivity.this.mapOsmForgeFragment.readyToDownload();
                    }
                }
            }, 500L);
        } else {
            Log.d(LOG_TAG, "Offline map exist");
            // With the map file present, the offline map view is made visible if the fragment and
            // its mapView exist.
            if (this.mapOsmForgeFragment != null && this.mapOsmForgeFragment.isVisible() && this.mapOsmForgeFragment.mapView != null) {
                this.mapOsmForgeFragment.mapView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void startUnzip() {
        // The archive is expected at the root of the app's external files directory, named after
        // the map file with a .zip suffix.
        String mapFileName = getMapFileName();
        File zipFile = new File(getExternalFilesDir("") + "/" + mapFileName + ".zip");
        File mapFile = getMapFile(mapFileName);
        // Unpacks only when no map file exists yet and the archive's length equals getMapDataSize,
        // so an archive of any other size is left alone.
        if (!mapFile.exists() && zipFile.exists() && zipFile.length() == getMapDataSize()) {
            new UnZipHelper().unzipFile(this, zipFile, null, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // search_server_id must be an integer string, or Integer.valueOf throws.
        if (requestCode == 133 && resultCode == RESULT_OK) {
            String server_id = data.getStringExtra("search_server_id");
            addMarker(Integer.valueOf(server_id));
        }
        // Request code 1001 carries the purchase flow result, which is handed to the billing
        // helper.
        if (requestCode == 1001) {
            this.billingHelper.activityGetResult(resultCode, data);
        }
    }

    /**
     * Remembers the chosen point's server id as a string and sets the map type to Normal; if the
     * list is showing, it switches to the online map so the point can be shown there.
     */
    public void addMarker(int serverId) {
        this.mapType = "Normal";
        this.fromSearchServerId = String.valueOf(serverId);
        if (this.mapTrigger.equals("list")) {
            this.mapTrigger = "online_map";
            allocateMapButton();
            replaceFragment();
        }
    }

    @Override
    public void openContactPageActivity(HashMap<String, String> hashMap) {
        if (hashMap == null) {
            return;
        }
        String serverId = hashMap.get("server_id");
        String idString = hashMap.get("id");
        int id = -1;
        if (idString != null) {
            try {
                id = Integer.parseInt(idString);
            } catch (NumberFormatException e) {
                // keep the default id
            }
        }
        String mapId = hashMap.get("map_id");
        Intent contactIntent = new Intent(this, this instanceof FavoriteMapActivity ? FavoriteContactPageActivity.class : NormalContactPageActivity.class);
        contactIntent.putExtra("id", id);
        if (serverId != null) {
            contactIntent.putExtra("server_id", serverId);
        }
        contactIntent.putExtra("map_type", this.mapType);
        contactIntent.putExtra("title", hashMap.get("name"));
        if (mapId != null) {
            contactIntent.putExtra("map_id", mapId);
        }
        startActivity(contactIntent);
    }

    /**
     * Restores the last map type from the stored flag: true opens the online map, anything else
     * the offline map; the list view is never restored here.
     */
    public void replaceFragmentToLastMap() {
        if (this.myPreferencesManager.loadBooleanPreferences("is_online_map_last")) {
            this.mapTrigger = "online_map";
        } else {
            this.mapTrigger = "offline_map";
        }
        replaceFragment();
    }

    @Override
    public void replaceFragment() {
        Log.d(LOG_TAG, "mapTrigger = " + this.mapTrigger);
        this.fl.removeAllViewsInLayout();
        // Online and offline choices record which map was used last, log an analytics event, reset
        // the ad-closed flag, show the native ad and highlight their button.
        if (this.mapTrigger.equals("online_map")) {
            this.myPreferencesManager.saveBooleanPreferences("is_online_map_last", true);
            super.sendEvent("map", "types counter", "online map");
            isNativeAdClosed = false;
            showNativeAd();
            allocateMapButton();
            // commitAllowingStateLoss lets the swap run even after the activity state has been
            // saved, as can happen from dialog callbacks, without an exception.
            this.fm.beginTransaction().replace(R.id.map_fragment_container, this.myMapFragment).commitAllowingStateLoss();
        } else if (this.mapTrigger.equals("list")) {
            super.sendEvent("map", "types counter", "list");
            allocateListButton();
            this.fm.beginTransaction().replace(R.id.map_fragment_container, this.mapListViewFragment).commitAllowingStateLoss();
        } else if (this.mapTrigger.equals("offline_map")) {
            this.myPreferencesManager.saveBooleanPreferences("is_online_map_last", false);
            super.sendEvent("map", "types counter", "offline map");
            isNativeAdClosed = false;
            showNativeAd();
            allocateOfflineMapButton();
            this.fm.beginTransaction().replace(R.id.map_fragment_container, this.mapOsmForgeFragment).commitAllowingStateLoss();
            // Every switch to the offline map may raise the buy dialog and advances its launch
            // counter.
            setUpBuyLayout();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored flag is 1 from onResume until onPause sets it back to 0.
        this.myPreferencesManager.saveIntPreferences("isSuperMapActivityResumed", 1);
        checkDownloadButton();
    }

    @Override
    public void downloadJSON() {
        MyPreferencesManager myPreferencesManager = new MyPreferencesManager(this);
        String url = myPreferencesManager.loadStringPreferences("map_url_" + this.mapId);
        MyTaskGet task = new MyTaskGet(this, "MapActivity", null);
        if (!url.equals("")) {
            task.execute(url);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.myPreferencesManager.saveIntPreferences("isSuperMapActivityResumed", 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.myLocationManager != null) {
            this.myLocationManager.disconnectClient();
        }
    }

    /**
     * Builds the bounding box of all parseable points and returns its middle with a zoom level
     * from calcAltitude; for points at latitudes 50.0 and 50.2 and longitudes 10.0 and 10.1 the
     * center is 50.1, 10.05 and the span 0.2 gives zoom 11.
     */
    protected GeoPoint calculateMapCenter() {
        double minLat;
        double maxLat;
        double minLng;
        double maxLng;
        // Bounds start at the int extremes so the first parsed point replaces them; with no points
        // left they stay there, giving latitude -0.5 and zoom 1.
        if (this.data != null) {
            maxLat = Integer.MIN_VALUE;
            minLat = Integer.MAX_VALUE;
            maxLng = Integer.MIN_VALUE;
            minLng = Integer.MAX_VALUE;
            for (int i = 0; i < this.data.size(); i++) {
                HashMap<String, String> singlePoint = this.data.get(i);
                String sLat = singlePoint.get("latitude");
                try {
                    double latitude = Double.valueOf(sLat);
                    String sLng = singlePoint.get("longitude");
                    double longitude = Double.valueOf(sLng);
                    if (latitude < minLat) {
                        minLat = latitude;
                    }
                    if (latitude > maxLat) {
                        maxLat = latitude;
                    }
                    if (longitude < minLng) {
                        minLng = longitude;
                    }
                    if (longitude > maxLng) {
                        maxLng = longitude;
                    }
                } catch (NumberFormatException e) {
                    // skip points with unparsable coordinates
                }
            }
        } else {
            maxLat = Integer.MIN_VALUE;
            minLat = Integer.MAX_VALUE;
            maxLng = Integer.MIN_VALUE;
            minLng = Integer.MAX_VALUE;
        }
        double centerLatitude = (minLat + maxLat) / 2.0d;
        double centerLongitude = (minLng + maxLng) / 2.0d;
        GeoPoint geoPoint = new GeoPoint(centerLatitude, centerLongitude);
        int zoomAltitude = calcAltitude(maxLat, minLat, maxLng, minLng);
        geoPoint.setAltitude(zoomAltitude);
        return geoPoint;
    }

    /**
     * Orders the two coordinates per axis and returns their midpoint; for example 50,10 and 52,11
     * give 51,10.5, and the larger span of 2 gives zoom 8.
     */
    protected GeoPoint calcCenterBtw2Point(double lat1, double lng1, double lat2, double lng2) {
        double minLat;
        double maxLat;
        if (lat1 > lat2) {
            maxLat = lat1;
            minLat = lat2;
        } else {
            minLat = lat1;
            maxLat = lat2;
        }
        double minLng = lng1 > lng2 ? lng2 : lng1;
        double maxLng = lng1 > lng2 ? lng1 : lng2;
        double centerLatitude = (maxLat + minLat) / 2.0d;
        double centerLongitude = (maxLng + minLng) / 2.0d;
        GeoPoint geoPoint = new GeoPoint(centerLatitude, centerLongitude);
        int zoomAltitude = calcAltitude(maxLat, minLat, maxLng, minLng);
        geoPoint.setAltitude(zoomAltitude);
        return geoPoint;
    }

    /**
     * Reads the stored map borders; a missing, empty or unparseable border counts as 0, so with
     * none stored every span is 0 and the result is zoom 12.
     */
    protected int getAltitudeForMapCenter() {
        String sLeft = this.myPreferencesManager.loadStringPreferences("map_border_left");
        String sBottom = this.myPreferencesManager.loadStringPreferences("map_border_bottom");
        String sRight = this.myPreferencesManager.loadStringPreferences("map_border_right");
        String sTop = this.myPreferencesManager.loadStringPreferences("map_border_top");
        double left = 0.0d;
        try {
            if (sLeft != null && !sLeft.equals("")) {
                left = Double.parseDouble(sLeft);
            }
        } catch (NumberFormatException e) {
            left = 0.0d;
        }
        double bottom = 0.0d;
        try {
            if (sBottom != null && !sBottom.equals("")) {
                bottom = Double.parseDouble(sBottom);
            }
        } catch (NumberFormatException e) {
            bottom = 0.0d;
        }
        double right = 0.0d;
        try {
            if (sRight != null && !sRight.equals("")) {
                right = Double.parseDouble(sRight);
            }
        } catch (NumberFormatException e) {
            right = 0.0d;
        }
        double top = 0.0d;
        try {
            if (sTop != null && !sTop.equals("")) {
                top = Double.parseDouble(sTop);
            }
        } catch (NumberFormatException e) {
            top = 0.0d;
        }
        // Borders are passed in the order latHigh, latLow, lngHigh, lngLow: top and bottom as
        // latitude, right and left as longitude.
        return calcAltitude(top, bottom, right, left);
    }

    /**
     * Takes the larger of the two signed spans, then its absolute value, and maps it to a zoom
     * level from 12 for spans under 0.056 down to 1 for 256 and above, each band roughly doubling
     * the previous limit.
     */
    private int calcAltitude(double latHigh, double latLow, double lngHigh, double lngLow) {
        double latDist = latHigh - latLow;
        double lngDist = lngHigh - lngLow;
        // The comparison is made before Math.abs, so with a negative latitude span the longitude
        // span is the one chosen even when its magnitude is smaller.
        double maxDistance = latDist > lngDist ? latDist : lngDist;
        double absMaxDistance = Math.abs(maxDistance);
        Log.d(LOG_TAG, "maxDistance= " + absMaxDistance);
        if (absMaxDistance < 0.056d) {
            return 12;
        }
        if (absMaxDistance >= 0.056d && absMaxDistance < 0.23d) {
            return 11;
        }
        if (absMaxDistance >= 0.23d && absMaxDistance < 0.45d) {
            return 10;
        }
        if (absMaxDistance >= 0.45d && absMaxDistance < 0.9d) {
            return 9;
        }
        if (absMaxDistance >= 0.9d && absMaxDistance < 4.0d) {
            return 8;
        }
        if (absMaxDistance >= 4.0d && absMaxDistance < 8.0d) {
            return 7;
        }
        if (absMaxDistance >= 8.0d && absMaxDistance < 16.0d) {
            return 6;
        }
        if (absMaxDistance >= 16.0d && absMaxDistance < 32.0d) {
            return 5;
        }
        if (absMaxDistance >= 32.0d && absMaxDistance < 64.0d) {
            return 4;
        }
        if (absMaxDistance >= 64.0d && absMaxDistance < 128.0d) {
            return 3;
        }
        if (absMaxDistance >= 128.0d && absMaxDistance < 256.0d) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BillingHelper billingHelper = this.billingHelper;
        // The billing service is unbound only when billing holds a live service reference.
        if (billingHelper.mService != null) {
            unbindService(billingHelper.mServiceConn);
        }
        if (this.unzipReceiver != null) {
            unregisterReceiver(this.unzipReceiver);
        }
    }

    /**
     * When a buy alert is needed, each call counts one more offline map load; at five loads, or
     * once the blocking file exists, a dialog that only offers buying or going back is shown.
     */
    protected void setUpBuyLayout() {
        AccessHelper access = new AccessHelper();
        if (access.isNeedShowBuyAlert(this.myPreferencesManager)) {
            // A pending route flag uses up this call: it is cleared and no dialog or count change
            // happens.
            if (this.isRoutongShow) {
                this.isRoutongShow = false;
                return;
            }
            int k = access.addCounter(this.myPreferencesManager);
            boolean blockAccess = access.isAccessBlockThroughFile(this);
            if (k >= 5 || blockAccess) {
                super.sendEvent("buy alert", "only paid", "loads");
                super.sendEvent("buy", "map", "show");
                // Writes the blocking file, so later loads take this branch even if the counter is
                // reset.
                access.saveBlockingFile(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.click_buy));
                builder.setPositiveButton(getString(R.string.buy), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SuperMapActivity.this.sendEvent("buy alert", "only paid", "press buy");
                        SuperMapActivity.this.billingHelper.buyPressed(false);
                        if (SuperMapActivity.this.mapOsmForgeFragment != null) {
                            SuperMapActivity.this.mapOsmForgeFragment.isRequestToPaidMapsNeed = true;
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SuperMapActivity.this.sendEvent("buy alert", "only paid", "press cancel");
                        // Cancel returns to the online map; replaceFragment runs again and records
                        // online as the last map.
                        SuperMapActivity.this.mapTrigger = "online_map";
                        if (SuperMapActivity.this.mapOsmForgeFragment != null) {
                            SuperMapActivity.this.mapOsmForgeFragment.isRequestToPaidMapsNeed = false;
                        }
                        SuperMapActivity.this.replaceFragment();
                    }
                });
                // The shown dialog is handed to billing along with the premium query, which can
                // then act on it once the answer arrives.
                this.billingHelper.queryIsUserPremium(builder.show());
            } else if (!isBuyAlertShowed) {
                isBuyAlertShowed = true;
                super.sendEvent("buy alert", "free", "loads");
                super.sendEvent("buy", "map", "show");
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setCancelable(false);
                builder2.setMessage(getString(R.string.buy_access_or_use_it_free));
                builder2.setPositiveButton(getString(R.string.buy), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SuperMapActivity.this.sendEvent("buy alert", "free", "press buy");
                        SuperMapActivity.this.billingHelper.buyPressed(false);
                        if (SuperMapActivity.this.mapOsmForgeFragment != null) {
                            SuperMapActivity.this.mapOsmForgeFragment.isRequestToPaidMapsNeed = true;
                        }
                    }
                });
                // The remaining free uses are shown in the label; for example, after the third
                // load k is 3 and the button reads (2).
                builder2.setNegativeButton(getString(R.string.try_for_free) + " (" + (5 - k) + ")", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SuperMapActivity.this.sendEvent("buy alert", "free", "press try for free");
                        if (SuperMapActivity.this.mapOsmForgeFragment != null) {
                            SuperMapActivity.this.mapOsmForgeFragment.isRequestToPaidMapsNeed = false;
                        }
                    }
                });
                this.billingHelper.queryIsUserPremium(builder2.show());
            } else {
                // Once the free dialog has been shown in this process, later loads only show the
                // remaining count in a long toast.
                Toast.makeText(this, String.valueOf(5 - k), 1).show();
            }
        }
    }

    protected void showTextQueryDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.eanter_text));
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alert.setView(input);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                // The text is passed as typed, so an empty field sends an empty string rather than
                // null.
                String textQuery = input.getText().toString();
                SuperMapActivity.this.applyTextSearch(textQuery);
            }
        });
        alert.setNegativeButton(getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }

    public void showNoEnterSnackBar() {
        SignInSnackBar noEnterSnackBar = new SignInSnackBar();
        noEnterSnackBar.createAndShowSnack(this.mapMain, this.helper);
    }

    /**
     * Stores the query on the concrete subclass, reloads its points, re-sorts its adapter if one
     * exists, then redraws both map fragments.
     */
    private void applyTextSearch(String textQuery) {
        if (this instanceof AttractionsRouteMapActivity) {
            AttractionsRouteMapActivity routeActivity = (AttractionsRouteMapActivity) this;
            routeActivity.textQuery = textQuery;
            getAllMarkers();
            if (routeActivity.markersAdapter != null) {
                routeActivity.markersAdapter.refreshListView(this.mapHelper.sortData(this.myLocationManager.getLocation(), this.data));
            }
        }
        if (this instanceof MapActivity) {
            MapActivity mapActivity = (MapActivity) this;
            mapActivity.textQuery = textQuery;
            getAllMarkers();
            if (mapActivity.markersAdapter != null) {
                mapActivity.markersAdapter.refreshListView(this.mapHelper.sortData(this.myLocationManager.getLocation(), this.data));
            }
        }
        if (this instanceof AttractionsActivity) {
            AttractionsActivity attractionsActivity = (AttractionsActivity) this;
            attractionsActivity.textQuery = textQuery;
            getAllMarkers();
            if (attractionsActivity.attractionsAdapter != null) {
                attractionsActivity.attractionsAdapter.refreshListView(this.mapHelper.sortData(this.myLocationManager.getLocation(), this.data));
            }
        }
        refreshPointsOnMap();
    }

    /**
     * Unlike refreshAllPossibleFragments, this redraws each existing map fragment whether or not
     * it is visible.
     */
    private void refreshPointsOnMap() {
        Log.d(LOG_TAG, "refreshPointsOnMap");
        Log.d("Test", "hideInfoWindow forge refresh refreshPointsOnMap");
        if (this.mapOsmForgeFragment != null) {
            this.mapOsmForgeFragment.refreshAllMarkersAsync(true);
        }
        if (this.myMapFragment != null) {
            this.myMapFragment.refreshAllMarkers(true);
        }
    }

    /**
     * Keeps the Firebase node premium_users, userId, appId set to true for premium users and
     * removes it otherwise; nothing is written while no user id is known.
     */
    private void saveUserOnServer(boolean isUserPremium) {
        if (this.userId != null) {
            if (isUserPremium) {
                this.mDatabase.child("premium_users").child(this.userId).child(this.appId).setValue(true);
            } else {
                this.mDatabase.child("premium_users").child(this.userId).child(this.appId).removeValue();
            }
        }
    }

    /**
     * Stores the current view type under its own key, separate from the last-map flag.
     */
    public void saveMapTriggerForAddPointToRoute() {
        this.myPreferencesManager.saveStringPreferences("map_trigger_for_add_point_to_route", this.mapTrigger);
    }

    @Override
    public boolean requestGpsPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);
        return true;
    }

    @Override
    public boolean checkGpsPermission() {
        // Uses the same condition as requestGpsPermission but never shows a prompt.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void updateLang() {
        // Replaces the default en with the language derived from the saved preferences.
        this.lang = this.helper.getLang(this.langHelper);
    }

    @Override
    public boolean isInternetAvailable() {
        return this.helper.isInternetAvailable();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When storage permission is granted, the offline map reloads.
        if (requestCode == REQUEST_WRITE_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.mapOsmForgeFragment.refreshMap(false);
            } else {
                Toast.makeText(this, "No permission to read external storage.", Toast.LENGTH_SHORT).show();
            }
        }
        // An empty location result means the request was interrupted, and it is treated as denied.
        if (requestCode == REQUEST_FINE_LOCATION && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, "No permission to set your location.", Toast.LENGTH_SHORT).show();
        }
    }
}
