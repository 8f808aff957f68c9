/*
 * Shows a swipeable gallery of place pictures and lets the user add the shown place to a route or
 * mark it as a favorite. Pictures come either from string arrays in the launching intent, or, when
 * none are passed, from a server request whose JSON reply loadMyView parses into parallel arrays
 * and then turns into the pager. The page listener keeps currentServerId in step with the visible
 * page, and checkBtn, the favorite button and addToRoute all read that field. Route state lives in
 * local database tables, and the last shown page is saved on pause for reuse in all-pics mode.
 */
package com.beldario.cityguides118.map_module;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.ads.AdsHelper;
import com.beldario.cityguides118.database.MarkersTable;
import com.beldario.cityguides118.database.RoutePointsTable;
import com.beldario.cityguides118.database.RouteTable;
import com.beldario.cityguides118.database.UserTable;
import com.beldario.cityguides118.helper.AdmobUtil;
import com.beldario.cityguides118.helper.AdsInterstitialHelper;
import com.beldario.cityguides118.helper.FirebaseUtil;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.MyTaskGet;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.helpers.RoutesHelper;
import com.beldario.cityguides118.helper.SubActivity;
import com.beldario.cityguides118.images.GalleryFragment;
import com.beldario.cityguides118.objects.Attraction;
import com.beldario.cityguides118.utils.ColorsManager;
import com.beldario.cityguides118.views.SignInSnackBar;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class MapGalleryActivity extends SubActivity {
    static final String TAG = "MapGalleryActivity";

    static final String admobNumberForAlone = "ca-app-pub-0000000000000000/0000000000";
    /**
     * True when the intent carries no picture URLs; only then is the add-to-route button shown and
     * the place name refreshed by checkBtn.
     */
    public boolean isAllPicsMode = false;
    /**
     * Parallel arrays indexed by pager position; getItem reads all four at the same index.
     * loadMyView always sizes them equally, while in intent mode their lengths are whatever the
     * caller passed.
     */
    String[] picsUrls, picsAuthors, picsNames, picsLicenses;
    /**
     * Set only by loadMyView, so in intent mode it stays null and currentServerId and the favorite
     * icon never follow the page.
     */
    String[] serverIds;
    /**
     * Written by onPageSelected and saved by onPause.
     */
    int lastPicNumber = 0;
    /**
     * Empty until a page with a server id has been selected; addToRoute and the database queries
     * use it as given.
     */
    String currentServerId = "";
    Button addToRoute;
    /**
     * Start page: the intent's pic_position, or in all-pics mode the saved index.
     */
    int myPosition;
    int mainColor = 0;
    String appId = "";
    ProgressBar pb;
    TextView nameTv;
    /**
     * Side output of isPointInRoute, read by checkBtn and by the route toasts.
     */
    String currentName = "";
    TextView pageCounterTv;
    RoutePointsTable routePointsTable;
    MarkersTable markersTable;
    @Nullable
    private String userId = null;
    private ImageView favorite;
    private FavoriteHelper favoriteHelper;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private Helper helper;
    private RelativeLayout rl;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_gallery_activity);


        // Used for the preference key, the marker database file name and the server query, so it
        // must be set before any of those.
        appId = new Settings().getAppId(this);

        userId = FirebaseUtil.getUserId();
        helper = new Helper(this);
        favoriteHelper = new FavoriteHelper(this, R.drawable.ic_star_white_36dp,
                R.drawable.ic_star_border_white_36dp);
        mainColor = new ColorsManager(this).getTitleColor(myPreferencesManager);

        routePointsTable = new RoutePointsTable(this);
        // The table is created before isPointInRoute or addToRoute select from it.
        routePointsTable.createTableIfNotExists();

        // Kept open for the activity's life so isPointInRoute can look up names on every page
        // change.
        markersTable = new MarkersTable(this, new Settings().getDbFileName(this, appId, TAG));


        AdsInterstitialHelper adsInterstitialHelper = new AdsInterstitialHelper(this, myPreferencesManager);
        adsInterstitialHelper.checkAdAndShow(new Helper(MapGalleryActivity.this).isInternetAvailable());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
        TextView tv = (TextView) findViewById(R.id.map_gallery_activity_no_internet);
        if (tv != null) {
            if (!helper.isInternetAvailable()) {
                tv.setVisibility(View.VISIBLE);
            }
        }
        rl = (RelativeLayout) findViewById(R.id.map_gallery_activity_rl);
        pb = (ProgressBar) findViewById(R.id.gallery_pb);
        pageCounterTv = (TextView) findViewById(R.id.gallery_pages_counter);
        nameTv = (TextView) findViewById(R.id.gallery_page_name);
        addToRoute = (Button) findViewById(R.id.gallery_to_route);
        if (addToRoute != null) {
            addToRoute.setBackgroundColor(mainColor);
        }
        addToRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent("gallery", "add to route", "click");
                addToRoute(currentServerId);
            }
        });

        picsUrls = getIntent().getStringArrayExtra("pics_urls");
        picsAuthors = getIntent().getStringArrayExtra("pics_authors");
        picsNames = getIntent().getStringArrayExtra("pics_names");
        picsLicenses = getIntent().getStringArrayExtra("pics_licenses");
        // Defaults to 0 when the intent gives no position.
        myPosition = getIntent().getIntExtra("pic_position", 0);

        // A missing or empty URL array selects all-pics mode, where the pager is built later from
        // the server reply; otherwise it is built right away from the intent data.
        if (picsUrls == null || picsUrls.length == 0) {
            isAllPicsMode = true;
            // Overrides any pic_position with the index onPause stored for this app id.
            myPosition = myPreferencesManager.loadIntPreferences("last_pic_gallery_" + appId);
            loadPicsByUrl();
        } else {
            isAllPicsMode = false;
            initPager();
        }

        if (isAllPicsMode) {
            addToRoute.setVisibility(View.VISIBLE);
        } else {
            addToRoute.setVisibility(View.GONE);
        }
        favorite = (ImageView) findViewById(R.id.map_gallery_activity_favorite);
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favorites need a signed-in user; the attraction is looked up by the current
                // server id and nothing is saved if the marker row is missing.
                if (userId != null) {
                    Attraction attraction = getAttractionByServerId();
                    if (attraction != null) {
                        favoriteHelper.saveAttractionOnServer(attraction, userId, appId);
                    }
                } else {
                    showNoEnterSnackBar();
                }
            }
        });
        loadAds();

    }

    /**
     * Reads the full marker row for currentServerId from the app's marker database and wraps the
     * first match in an Attraction; returns null when no row matches.
     */
    private Attraction getAttractionByServerId() {
        String dbFileName = new Settings().getDbFileName(this, appId, TAG);
        MarkersTable markersTable = new MarkersTable(this, dbFileName);
        SparseArray<HashMap<String, String>> data = markersTable.select(new String[]{"latitude", "longitude", "name",
                "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "map_name", "recommended",
                "description", "tel_ext", "website", "opening_hours", "email", "address", "descriptionAuthor",
                "descriptionUrl", "ratingPlus"}, "server_id=?", new String[]{currentServerId});
        if (data.size() > 0) {
            return new Attraction(data.get(0));
        }
        return null;
    }

    /**
     * Does nothing for signed-out users; otherwise binds the star view and updates its icon for
     * the current server id.
     */
    private void checkFavorites() {
        if (userId != null) {
            favoriteHelper.setFavBtn(favorite);
            favoriteHelper.checkFavAttractionAndSetIcon(userId, currentServerId);
        }
    }

    private void showNoEnterSnackBar() {
        SignInSnackBar sb = new SignInSnackBar();
        sb.createAndShowSnack(rl, helper);
    }


    /**
     * A banner is added only when AdsHelper says ads are needed and an ad id could be set for the
     * gallery type; in every other case the container is hidden, if it exists.
     */
    private void loadAds() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.gallery_adView);
        AdsHelper adsHelper = new AdsHelper(false, false, this);
        if (adsHelper.isNeedShowAds(this)) {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            boolean isAd = adsHelper.setAdViewId(adView, AdsHelper.BANNER_AD_TYPE.GALLERY);
            if (rl != null) {
                if (isAd) {
                    rl.setVisibility(View.VISIBLE);
                    rl.addView(adView);
                    adView.loadAd(AdmobUtil.getRequest());
                } else {
                    rl.setVisibility(View.GONE);
                }
            }
        } else {
            if (rl != null) {
                rl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the pager over picsUrls, hooks the page listener, then jumps to myPosition. It runs
     * from onCreate in intent mode, and from loadMyView once the arrays are filled.
     */
    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.map_gallery_activity_pager);

        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Kept even when no server id exists, so the saved start page always matches the
                // last page selected.
                lastPicNumber = i;
                if (serverIds != null) {
                    // The length check guards against serverIds being shorter than the picture
                    // list.
                    if (serverIds.length > i) {
                        currentServerId = serverIds[i];
                        checkFavorites();
                    }
                }
                // Fires once the eleventh page (index 10) is selected.
                if (i == 10) {
                    sendEvent("activation", "gallery", "load");
                }
                // One-based counter, e.g. index 4 of 20 pictures shows 5/20.
                pageCounterTv.setText(String.format("%d/%d", i + 1, picsUrls.length));
                checkBtn();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        if (picsUrls != null) {
            // A saved or passed position beyond the list is ignored and the pager stays on the
            // first page.
            if (picsUrls.length > myPosition) {
                pageCounterTv.setText(String.format("(%d/%d)", 1, picsUrls.length));
                mPager.setCurrentItem(myPosition);
                if (serverIds != null) {
                    if (serverIds.length > myPosition) {
                        currentServerId = serverIds[myPosition];
                        checkFavorites();
                    }
                }
                checkBtn();

            }
        }


    }

    /**
     * Only in all-pics mode: isPointInRoute also refreshes currentName, the button turns gray when
     * the place is already in a route and returns to the title color otherwise, and the name label
     * is updated.
     */
    private void checkBtn() {
        if (isAllPicsMode) {
            boolean isInRoute = isPointInRoute(currentServerId);
            if (isInRoute) {
                addToRoute.setBackgroundColor(Color.GRAY);
            } else {
                addToRoute.setBackgroundColor(mainColor);
            }
            nameTv.setText(currentName);
        }
    }

    @Override
    public void setTag() {
        super.TAG = TAG;
    }

    /**
     * No request is made when the app id is empty, leaving the pager unbuilt. The query carries
     * the device language and the app id, and the task is given the progress bar.
     */
    private void loadPicsByUrl() {
        if (!appId.equals("")) {
            String url = "http://api.gallery-service.example/api.php?action=getPics&lang=" + Locale.getDefault().getLanguage() + "&appId=" + appId;
            MyTaskGet taskGet = new MyTaskGet(MapGalleryActivity.this, TAG, pb);
            taskGet.execute(url);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the last page selected. onCreate reads it back as the start page for all-pics mode.
        myPreferencesManager.saveIntPreferences("last_pic_gallery_" + appId, lastPicNumber);
    }

    @Override
    public void setBarParams() {

    }

    /**
     * Expects a JSONObject with a gallery array; a null result does nothing. Each element maps
     * picture_url, author, pictureLicense, picLink and server_id into the arrays at the same
     * index. Missing fields become empty strings so no array slot is null.
     */
    public void loadMyView(Object result) {
        if (result != null) {
            try {
                JSONArray array = (JSONArray) ((JSONObject) result).get("gallery");
                // An empty or absent array logs an event and shows a toast instead of building the
                // pager.
                if (array != null && array.size() > 0) {
                    picsUrls = new String[array.size()];
                    picsAuthors = new String[array.size()];
                    picsLicenses = new String[array.size()];
                    picsNames = new String[array.size()];
                    serverIds = new String[array.size()];

                    for (int i = 0; i < array.size(); i++) {
                        JSONObject jsonObject = (JSONObject) array.get(i);
                        // A null element stops parsing before initPager, so no pager is built for
                        // this reply.
                        if (jsonObject == null) return;
                        Object tmp = jsonObject.get("picture_url");
                        if (tmp != null) {
                            picsUrls[i] = tmp.toString();
                        } else {
                            picsUrls[i] = "";
                        }
                        tmp = jsonObject.get("author");
                        if (tmp != null) {
                            picsAuthors[i] = tmp.toString();
                        } else {
                            picsAuthors[i] = "";
                        }
                        tmp = jsonObject.get("pictureLicense");
                        if (tmp != null) {
                            picsLicenses[i] = tmp.toString();
                        } else {
                            picsLicenses[i] = "";
                        }
                        tmp = jsonObject.get("picLink");
                        if (tmp != null) {
                            picsNames[i] = tmp.toString();
                        } else {
                            picsNames[i] = "";
                        }
                        tmp = jsonObject.get("server_id");
                        if (tmp != null) {
                            serverIds[i] = tmp.toString();
                        } else {
                            serverIds[i] = "";
                        }
                    }

                    initPager();
                } else {
                    sendEvent("gallery", "no photo", appId);
                    Toast.makeText(this, "No photos for this location", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                Toast.makeText(this, "Gallery error", Toast.LENGTH_LONG).show();
                sendEvent("gallery", "load my view error", appId);
            }
        }
    }


    /**
     * Looks in the route points first: a match sets currentName from there and returns true.
     * Otherwise currentName comes from the marker table if the place exists there, and the result
     * is false. The name stays empty when neither table has the id.
     */
    private boolean isPointInRoute(String serverId) {
        currentName = "";
        SparseArray<HashMap<String, String>> data = routePointsTable.select(new String[]{"name"}, "server_id=?", new String[]{serverId});
        if (data.size() > 0) {
            currentName = data.get(0).get("name");
            return true;
        } else {
            data = markersTable.select(new String[]{"name"}, "server_id=?", new String[]{serverId});
            if (data.size() > 0) {
                currentName = data.get(0).get("name");
            }
        }
        return false;
    }

    /**
     * Makes sure this app has a route, then copies the place's row into route points under that
     * route with the next order number. It looks for the row first in the marker database, then in
     * the user table, and shows a toast for each outcome.
     */
    private void addToRoute(String serverId) {
        if (serverId == null) {
            Toast.makeText(this, "Error. Server id is null.", Toast.LENGTH_LONG).show();
            sendEvent("gallery", "error", "server id is null");
            return;
        }
        RouteTable routeTable = new RouteTable(this);
        routeTable.createTableIfNotExists();
        // Read again here and shadows the field, so an empty app id is caught at click time.
        String appId = new Settings().getAppId(this);
        Log.d(TAG, "app id = " + appId);
        if (appId.equals("")) {
            Toast.makeText(this, "Error. App id is null.", Toast.LENGTH_LONG).show();
            sendEvent("gallery", "error", "appId is empty");
            return;
        }
        SparseArray<HashMap<String, String>> userRoutes = routeTable.select(new String[]{"id"}, "app_id=?", new String[]{appId});
        Log.d(TAG, "userRoutes.size() = " + userRoutes.size());
        // The default route is inserted only when no route exists for this app id. This keeps
        // repeated taps from creating duplicate routes.
        // A signed-in user's day is made as Day routes makes one, so that it is listed there.
        if (userRoutes.size() == 0 && userId != null) {
            // For a signed-in user the first day is made through RoutesHelper; the else branch
            // inserts a plain user route named Day 1 instead.
            new RoutesHelper(this, appId, userId).addDay(routeTable, 1);
        } else if (userRoutes.size() == 0) {
            ContentValues userRoute = new ContentValues();
            userRoute.put("name", "Day 1");
            userRoute.put("type", "user");
            userRoute.put("app_id", appId);
            routeTable.insert(userRoute);
        }
        // Selected again so a route created just above is found; the first returned row's id
        // becomes the target route.
        userRoutes = routeTable.select(new String[]{"id"}, "app_id=?", new String[]{appId});
        if (userRoutes.size() > 0) {
            String id = userRoutes.get(0).get("id");
            routeTable.closeDatabase();
            String fileName = new Settings().getDbFileName(this, appId, TAG);
            if (routePointsTable == null) {
                Toast.makeText(this, "Error. Db is empty", Toast.LENGTH_SHORT);
                return;
            }
            // The duplicate check matches the server id across all route points, not only those of
            // the target route.
            SparseArray<HashMap<String, String>> data = routePointsTable.select(new String[]{"id"},
                    "server_id=?", new String[]{serverId});
            if (data.size() == 0) {
                String[] allMarkersColumns = {"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite",
                        "id", "map_id", "author", "gallery_author", "gallery", "user_point", "address",
                        "description", "tel_ext",
                        "website", "email", "opening_hours",
                        "descriptionAuthor", "descriptionUrl",
                        "ratingPlus", "ratingMinus"};

                MarkersTable markersTable = new MarkersTable(this, fileName);
                data = markersTable.select(allMarkersColumns, "server_id=?", new String[]{serverId});
                markersTable.closeDatabase();
                if (data != null) {
                    if (data.size() > 0) {
                        // copy the row map into ContentValues
                        ContentValues locationRow = new ContentValues();
                        for (Map.Entry<String, String> column : data.get(0).entrySet()) locationRow.put(column.getKey(), column.getValue());
                        // The marker's own map_id is replaced by the route id, and route_id is
                        // given the same value.
                        locationRow.put("map_id", id);
                        locationRow.put("route_id", locationRow.getAsString("map_id"));
                        // Appends after the highest existing order in this route.
                        locationRow.put("my_order", getMaxOrderId(id));
                        routePointsTable.insert(locationRow);
                        showSuccessToast();
                        // Refreshes the button, which now turns gray since the point is in a
                        // route.
                        checkBtn();
                        return;
                    }
                }
                UserTable userTable = new UserTable(this);
                // The user table is searched only when its version is at least 1.
                if (userTable.getVersion() >= 1) {
                    data = userTable.select(UserTable.allUserColumns, "server_id=?", new String[]{serverId});
                    if (data.size() > 0) {
                        ContentValues locationRow = new ContentValues();
                        for (Map.Entry<String, String> column : data.get(0).entrySet()) locationRow.put(column.getKey(), column.getValue());
                        locationRow.put("map_id", id);
                        locationRow.put("route_id", locationRow.getAsString("map_id"));
                        locationRow.put("my_order", getMaxOrderId(id));
                        routePointsTable.insert(locationRow);
                        showSuccessToast();
                        checkBtn();
                        return;
                    }
                }
                // Reached when neither table holds a row for the server id.
                Toast.makeText(this, "Error. Server id not found.", Toast.LENGTH_LONG).show();
                sendEvent("gallery", "error", "server id not found");
            } else {
                Log.d(TAG, "data = " + data.get(0));
                Toast.makeText(this, getString(R.string.the_location) + " " + currentName + " " + getString(R.string.has_already_been_added_to_your_route), Toast.LENGTH_SHORT).show();
            }
        } else {
            sendEvent("gallery", "error", "id is empty");
        }
    }

    private void showSuccessToast() {
        Toast.makeText(this, getString(R.string.the_location) + " " + currentName + " " + getString(R.string.has_been_added_to_your_route_successfully), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns 0 for a route with no points, else the highest my_order plus one. Unparsable values
     * count as 0; e.g. orders 0, 3 and "x" give 4.
     */
    private int getMaxOrderId(String id) {
        SparseArray<HashMap<String, String>> data = routePointsTable.select(new String[]{"my_order"}, "map_id=?", new String[]{id});
        if (data.size() == 0) return 0;
        int max = 0;
        int currentValue;
        for (int i = 0; i < data.size(); i++) {
            HashMap<String, String> map = data.get(i);
            currentValue = 0;
            try {
                currentValue = Integer.parseInt(map.get("my_order"));
            } catch (Exception ex) {

            }
            if (currentValue > max) {
                max = currentValue;
            }
        }
        return max + 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the route points connection opened in onCreate.
        routePointsTable.closeDatabase();
    }

    /**
     * Creates a GalleryFragment per page from the four arrays; as a FragmentStatePagerAdapter it
     * keeps only nearby pages as live fragments. The page count is the length of picsUrls.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putString("pic_url", picsUrls[position]);
            bundle.putString("pic_author", picsAuthors[position]);
            bundle.putString("pic_name", picsNames[position]);
            bundle.putString("pic_license", picsLicenses[position]);
            GalleryFragment fragment = new GalleryFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return picsUrls.length;
        }
    }
}
