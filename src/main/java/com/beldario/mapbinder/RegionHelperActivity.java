/*
 * Lets the user pick a region for the app, either from regions already stored on the device or
 * from a region list fetched over HTTP, and deletes stored regions on request. onCreate sets up
 * the toolbar, search and buttons, then startWork shows the stored ids through setSavedResult,
 * which starts downloadCities when the id history is null or empty. downloadCities fetches JSON on
 * a pool thread, and setResults parses it with Gson, caches it, preselects the row whose box holds
 * the location from getLocation, and passes clicks to the abstract loadNewCity. Search text builds
 * a filtered array in newItems, and isFilterUsed tells the click listener which array a row
 * position refers to. removeAppData deletes one region's files and preferences in the background;
 * setWorkDirectory must have been called first, because getZenrafenFolder throws while
 * workDirectory is null.
 */
package com.beldario.mapbinder;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

/**
 * Activity to bind region with app (downloading, parsing, sorting, choosing)
 */
public abstract class RegionHelperActivity extends AppCompatActivity implements OnSavedRegion {
    /**
     * Key prefixes; removeZims appends the region id, and for the menu key also the default
     * language, to build per-region preference keys.
     */
    public static String ZIM_LANG_PREF = "zim_lang_pref_";
    public static String ZIM_CHECKED = "zim_langs_array_checked_";
    public static String ZIM_SHOW_LANG_PREF = "zim_show_lang_pref_";
    public static String ZIM_MENU_PREF = "zim_menu_pref_";
    private final int REQUEST_CODE_STORAGE_PERMISSIONS = 165;
    /**
     * Passed to requestPermissions in checkStoragePermission and matched in
     * onRequestPermissionsResult to route the grant results back here.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 417;
    /**
     * Request code for the app details settings screen opened by goToPermissionSettings.
     */
    private static final int REQUEST_APP_SETTINGS = 446;
    /**
     * Appended to MAIN_URL by downloadCities, which then adds "&lang=" and the device language.
     */
    private static final String APP_RELATIONS = "/api.php?action=getRelation&relationVersion=3";
    /**
     * Background color for the action bar, read once by confActionBar during onCreate, so a
     * subclass must assign it before that runs; 0 gives a fully transparent drawable.
     */
    protected int color = 0;
    private static final String MAIN_URL = "http://api.regions.example";
    private static final String TAG = "RegionHelperActivity";
    private EditText toolbarSearchView;
    private LinearLayout searchContainer;
    /**
     * Database of the currently saved region, set through setDbFile; removeDb builds other
     * regions' database paths from its folder and name.
     */
    private File dbFile;
    /**
     * Full region list parsed by setResults; stays null until a download parses, and applyFilter
     * does nothing while it is null or empty.
     */
    private Item[] items;
    /**
     * Filtered list shown while isFilterUsed is true; clicked positions index into this array
     * instead of items.
     */
    private Item[] newItems;
    /**
     * Set when the region being removed is the saved one; onBackPressed then ignores the back key.
     */
    private boolean isBackBlock = false;
    private boolean isFilterUsed = false;
    private RegionBindAdapter regionBindAdapter;
    private ListView listView;
    private ProgressBar loader;
    private Button downloadBtn;
    /**
     * Captured in onCreateOptionsMenu; it is null until the menu exists, so every use checks for
     * null first.
     */
    private Menu menu;
    /**
     * Base path for maps and pictures; paths are built by plain concatenation ("pics/",
     * "offlineMap..."), so the value needs a trailing separator.
     */
    private String workDirectory;
    private MyPreferencesManager myPreferencesManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.region_bind_activity);
        // Must exist before isFirstLaunch and startWork below, which read the region id history
        // through it.
        myPreferencesManager = new MyPreferencesManager(RegionHelperActivity.this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.change_region));
            toolbar.bringToFront();
            setSupportActionBar(toolbar);
            // prepareToolbar runs only when the layout has a toolbar; it looks up the search views
            // and sets the navigation click handling.
            prepareToolbar(toolbar);
        }
        confActionBar();
        listView = (ListView) findViewById(R.id.region_lv);
        loader = (ProgressBar) findViewById(R.id.region_pb);
        downloadBtn = (Button) findViewById(R.id.region_download);
        // The download and reload buttons do the same thing: clear the list and fetch the region
        // list again.
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadCities();

            }
        });
        final Button reload = (Button) findViewById(R.id.region_reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadCities();
            }
        });

        // isFirstLaunch is true only while the id history loads as null, so these analytics events
        // fire only before a history has been stored.
        if (isFirstLaunch()) {
            sendEventToFireBase("region_onCreate");
        }
        // Shows the stored regions, or starts a download when there are none.
        startWork();
    }

    public void confActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Builds a filtered, reordered list from items without changing items itself: setOrder is
     * applied to the object made with the Item constructor from each source entry. A name match
     * gets order 10; a country-only match keeps its existing order. Example: phrase "par" gives
     * "Paris" order 10, while a region named otherwise in country "Paraguay" is kept with its own
     * order, so it sorts after Paris when that order is below 10.
     */
    private void applyFilter(String phrase) {
        if (items == null || items.length == 0) {
            return;
        }
        List<Item> sortedItems = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            Item item = new Item(items[i]);
            String name = item.getName();
            // Entries without a name are skipped even when their country matches.
            if (name == null) {
                continue;
            }
            // Both sides are lowercased with the default locale, so the match ignores case.
            if (name.toLowerCase().contains(phrase.toLowerCase())) {
                item.setOrder(10);
                sortedItems.add(item);
            } else if (item.getCountry().toLowerCase().contains(phrase.toLowerCase())) {
                sortedItems.add(item);
            }
        }
        // Sorts by order, highest first; Collections.sort is stable, so entries with equal order
        // keep their position from items.
        Collections.sort(sortedItems, (o1, o2) -> {
            if (o1.getOrder() > o2.getOrder()) {
                return -1;
            } else if (o1.getOrder() < o2.getOrder()) {
                return 1;
            }
            return 0;
        });
        // The filtered list is published only once setResults has created the adapter; the flag
        // switches click lookups to newItems, and the list scrolls back to the top.
        if (regionBindAdapter != null) {
            isFilterUsed = true;
            newItems = sortedItems.toArray(new Item[sortedItems.size()]);
            regionBindAdapter.update(newItems);
            listView.setSelection(0);
        }
    }

    /**
     * Switches the screen to loading state: hides the connection error view and the download
     * button, removes the current adapter and shows the spinner, then fetches the list in the
     * background.
     */
    private void downloadCities() {
        if (isFirstLaunch()) {
            sendEventToFireBase("region_downloadCities");
        }
        findViewById(R.id.region_connection).setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        listView.setAdapter(null);
        downloadBtn.setVisibility(View.GONE);
        // For example, an English default locale adds "&lang=en" to the request.
        String lang = Locale.getDefault().getLanguage();
        String urlString = MAIN_URL + APP_RELATIONS + "&lang=" + lang;
        AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                // A new client is built for each download, with 30-second connect, read and write
                // timeouts.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder()
                        .url(params[0])
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // A non-success status and an IOException both return null, which setResults
                    // shows as the connection error view.
                    if (!response.isSuccessful()) {
                        return null;
                    }
                    return response.body().string();
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loader.setVisibility(View.GONE);
                if (isFirstLaunch()) {
                    sendEventToFireBase("region_onPostExecute");
                }
                setResults(s);
            }
        };
        // The thread pool executor lets this task run in parallel with other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString);
    }

    /**
     * Keeps the download button visible so the user can move from the stored list to the full
     * region list.
     */
    private void startWork() {
        downloadBtn.setVisibility(View.VISIBLE);
        setSavedResult();
    }


    /**
     * Prunes the stored id history and shows what remains. An id is kept only when the subclass
     * reports a database for it and its main_json file exists; otherwise its json, database and
     * hash entry are deleted and the id is dropped. Example: history {"a","b"} where "b" has no
     * json removes b's files, saves {"a"} and shows one row. If pruning leaves nothing, an empty
     * stored list is shown; only a null or empty history before pruning starts a download.
     */
    private void setSavedResult() {
        Log.d(TAG, "setSavedResult");
        Set<String> idsHistory = myPreferencesManager.loadStringSet("region_click_id");
        Set<String> actualIds = new HashSet<>();
        ArrayList<String> actualIdsList = new ArrayList<>();
        if (idsHistory == null || idsHistory.size() <= 0) {
            downloadCities();
            return;
        }
        Log.d(TAG, "idsHistory.size(): " + idsHistory.size());
        // Sent when the history holds two or more ids.
        if (idsHistory.size() >= 2) {
            sendEventToFlurry("activation", "region", "more than 2 downloaded");
        }
        for (String itemId : idsHistory) {
            Log.d(TAG, "itemId= " + itemId);
            Log.d(TAG, "Is id have db= " + isIdHaveDb(itemId));
            Log.d(TAG, "Is id have save json= " + isIdHaveSavedJson(itemId));
            if (!isIdHaveDb(itemId) || !isIdHaveSavedJson(itemId)) {
                removeJson(itemId);
                removeDb(itemId);
                removeHash(itemId);
                continue;
            }
            // The list keeps the iteration order of the loaded set; positions in this list map
            // directly to rows in applySavedAdapter.
            actualIdsList.add(itemId);
            actualIds.add(itemId);
        }
        myPreferencesManager.saveStringSet("region_click_id", actualIds);
        applySavedAdapter(actualIdsList);
    }

    /**
     * Wires the search field, its clear button and the toolbar navigation button, and starts with
     * the search bar hidden.
     */
    private void prepareToolbar(final Toolbar toolbar) {
        toolbarSearchView = (EditText) findViewById(R.id.search_view);
        toolbarSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "phrase = " + s);
                // Filtering starts at two characters; shorter text, including a cleared field,
                // leaves the current list as it is.
                if (s.length() > 1) {
                    applyFilter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchContainer = (LinearLayout) findViewById(R.id.search_container);
        ImageView clearSearch = (ImageView) findViewById(R.id.search_clear);
        // Sets the cursor drawable through a private TextView field by reflection; any failure is
        // ignored and the default cursor stays.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(toolbarSearchView, R.drawable.cursor);
        } catch (Exception ignored) {
        }
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarSearchView.setText("");
            }
        });
        searchContainer.setVisibility(View.GONE);
        // The navigation button first closes an open search bar, and finishes the activity only
        // when the search bar is already hidden.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "setNavigationOnClickListener.mDrawerLayout");
                if (searchContainer.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "searchContainer.getVisibility()==View.VISIBLE");
                    displaySearchView(false);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Showing hides the search menu item, focuses the field, and 200 ms later sends a synthetic
     * down and up touch at (0,0) so the field reacts as if tapped. Hiding closes the keyboard at
     * once, then 200 ms later clears the text, hides the bar and shows the menu item again.
     */
    private void displaySearchView(boolean isVisible) {
        if (isVisible) {
            if (menu != null) {
                menu.findItem(R.id.action_bar_search).setVisible(false);
            }
            searchContainer.setVisibility(View.VISIBLE);
            toolbarSearchView.requestFocus();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    toolbarSearchView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_DOWN, 0, 0, 0));
                    toolbarSearchView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, 200);

        } else {
            toolbarSearchView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toolbarSearchView.setText("");
                    searchContainer.setVisibility(View.GONE);
                    if (menu != null) {
                        menu.findItem(R.id.action_bar_search).setVisible(true);
                    }
                }
            }, 200);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(toolbarSearchView.getWindowToken(), 0);
        }
    }

    /**
     * On API 23 and later, collects storage write and fine location if either is not granted and
     * requests them in one dialog; the answer arrives in onRequestPermissionsResult. When nothing
     * is missing, or on older versions where permissions are granted at install, it goes straight
     * to startWork. In this code it runs from the retry button of showPermissionAlert.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            int hasStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasGPSPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (hasGPSPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (permissions.size() > 0) {
                Log.d(TAG, "hasStoragePermission = " + hasStoragePermission);
                Log.d(TAG, "hasGPSPermission = " + hasGPSPermission);
                requestPermissions(permissions.toArray(new String[permissions.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            } else {
                startWork();
            }
        } else {
            startWork();
        }
    }

    /**
     * Treats a null history as the first launch; an empty saved set is not null, so it counts as
     * not first.
     */
    private boolean isFirstLaunch() {
        Set<String> idsHistory = myPreferencesManager.loadStringSet("region_click_id");
        return (idsHistory == null);
    }

    /**
     * Shows the stored regions; a click maps the row position to idsList and loads that id with no
     * title.
     */
    private void applySavedAdapter(final ArrayList<String> idsList) {
        DownloadedRegionAdapter downloadedRegionAdapter = new DownloadedRegionAdapter(this, this, idsList);
        listView.setAdapter(downloadedRegionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String itemId = idsList.get(position);
                loadNewCity(itemId, null);
            }
        });
    }

    /**
     * Uses the same path as removeJson, so a region counts as saved exactly while this file
     * exists.
     */
    private boolean isIdHaveSavedJson(String itemId) {
        String itemJsonPath = getFilesDir() + "/main_json_" + itemId;
        Log.d(TAG, "Main json path: " + itemJsonPath);
        File jsonFile = new File(itemJsonPath);
        if (jsonFile != null && jsonFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Turns the downloaded body into the region list. Null input shows the connection error view;
     * otherwise Gson parses with ItemDeserializer, the raw JSON is cached to relations2.json, and
     * the first entry whose box strictly contains the location is preselected. Example: c1=10,
     * c3=20, c2=40, c4=50 with lat 45, lon 15 matches, since 10<15<20 and 40<45<50. With no
     * location or no match, row 0 is preselected.
     */
    private void setResults(String result) {
        if (result == null) {
            Log.d(TAG, "Obj is null");
            findViewById(R.id.region_connection).setVisibility(View.VISIBLE);
            return;
        }
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Item.class, new ItemDeserializer());
        Gson gson = gsonBuilder.create();
        try {
            items = gson.fromJson(result, Item[].class);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, e.getLocalizedMessage());
            findViewById(R.id.region_connection).setVisibility(View.VISIBLE);
            return;
        }
        // Gson returns null for an empty body, which is shown as a connection error like a parse
        // failure.
        if (items == null) {
            findViewById(R.id.region_connection).setVisibility(View.VISIBLE);
            return;
        } else {
            if (menu != null) {
                menu.findItem(R.id.action_bar_search).setVisible(true);
            }
        }
        String filePath = getFilesDir().getAbsolutePath() + "/relations2.json";
        Log.d(TAG, "Result: " + result);
        // The cache is written only after the parse succeeded; a write failure shows a toast but
        // the list is still displayed.
        try {
            FileUtils.write(new File(filePath), result);
        } catch (IOException e) {
            Toast.makeText(RegionHelperActivity.this, "Can't write to files directory", Toast.LENGTH_LONG).show();
        }
        Location location = getLocation();
        int currentIndex = 0;
        if (location != null) {
            for (int i = 0; i < items.length; i++) {
                Item item = items[i];
                if (item == null) {
                    continue;
                }
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                if (item.getC1() < lon && item.getC3() > lon && item.getC2() < lat && item.getC4() > lat) {
                    currentIndex = i;
                    break;
                }
            }
        }
        // A new adapter shows the full list, so clicks must index items again rather than a
        // previous filter result.
        isFilterUsed = false;
        regionBindAdapter = new RegionBindAdapter(this, items, currentIndex);
        listView.setAdapter(regionBindAdapter);
        listView.setSelection(currentIndex);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item;
                // Positions outside the active array resolve to null and the click is ignored.
                if (isFilterUsed) {
                    if (newItems != null && newItems.length > position) {
                        item = newItems[position];
                    } else {
                        item = null;
                    }
                } else {
                    if (items.length > position) {
                        item = items[position];
                    } else {
                        item = null;
                    }
                }
                if (item == null) {
                    return;
                }
                String itemId = item.getId();
                Log.d(TAG, "id: " + itemId);
                // Entries with an empty id are not loadable and are ignored.
                if (!itemId.isEmpty()) {
                    if (isFirstLaunch()) {
                        sendEventToFireBase("region_click");
                    }
                    loadNewCity(itemId, item.getName());
                }
            }
        });
    }

    /**
     * Used by setSavedResult to decide whether a stored id keeps its place in the history.
     */
    protected abstract boolean isIdHaveDb(String itemId);

    /**
     * Analytics hook used for permission and history events.
     */
    protected abstract void sendEventToFlurry(String category, String action, String label);

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Analytics hook, called here only while isFirstLaunch is true.
     */
    protected abstract void sendEventToFireBase(String eventName);

    /**
     * Any denied permission shows the alert and stops. When the rationale flag is false for both
     * permissions, the alert offers the settings screen, because the system will no longer show
     * the request dialog; otherwise it offers to ask again. All grants, or an empty result array,
     * continue to startWork.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            Log.d(TAG, "shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) = " +
                                    shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION));
                            Log.d(TAG, "shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) = " +
                                    shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                sendEventToFlurry("start", "permission", "alert 1");
                                showPermissionAlert(true);
                            } else {
                                sendEventToFlurry("start", "permission", "alert 2");
                                showPermissionAlert(false);
                            }
                            return;
                        }
                    }
                }
                sendEventToFlurry("start", "permission", "last");
                startWork();
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
            }
        }
    }

    private void setError() {
    }

    /**
     * The dialog cannot be cancelled, so the user must choose its single button. The message
     * switches to Russian when the default language is "ru".
     */
    private void showPermissionAlert(boolean isDontShowAgain) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = "You can not use the application if you do not allow access to the disk and to the GPS";
        if (Locale.getDefault().getLanguage().equals("ru")) {
            message = "Вы не можете пользоваться приложением, если не разрешите доступ к диску и к GPS";
        }
        builder.setMessage(message);
        String button = (isDontShowAgain) ? getString(R.string.settings) : getString(R.string.default_try_again);
        builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The settings path finishes this screen after launching the settings activity;
                // the retry path runs the permission check again.
                if (isDontShowAgain) {
                    goToPermissionSettings();
                    finish();
                } else {
                    checkStoragePermission();
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Opens this app's details page in system settings, identified by a "package:" URI of the
     * package name.
     */
    private void goToPermissionSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, REQUEST_APP_SETTINGS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the search bar and still passes the item on to the superclass.
        if (item.getItemId() == R.id.action_bar_search) {
            displaySearchView(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.region, menu);
        // Kept so displaySearchView and setResults can toggle the search item later.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Deletes everything stored for one region. When it is the saved region, the up arrow is
     * hidden and back is blocked, so the user has to pick another region before leaving. Deletion
     * runs on a pool thread; afterwards the stored list is rebuilt and the dialog dismissed on the
     * UI thread.
     */
    @Override
    public void removeAppData(final String appId) {
        final ProgressDialog pd = new ProgressDialog(RegionHelperActivity.this);
        pd.setTitle("Removing...");
        pd.show();
        if (getSavedAppId().equals(appId)) {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                isBackBlock = true;
            }
        }
        AsyncTask<Void, Void, Void> removeTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // removeDb derives its path from dbFile, and removeMap and removePics need
                // workDirectory, which must be set or getZenrafenFolder throws on the worker
                // thread.
                removeDb(appId);
                removeMap(appId);
                removePics(appId);
                removeZims(appId);
                removeJson(appId);
                removeHash(appId);
                removeFromHistory(appId);
                removeDirectionsHistory(appId);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Rebuilding through setSavedResult also prunes any other id whose files are now
                // missing.
                setSavedResult();
                pd.dismiss();
            }
        };
        removeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                (Void) null);
    }

    /**
     * Resets this region's language and menu preferences, then deletes files/zim/<id>/. The menu
     * key includes the current default language, so only the entry for that language is cleared.
     */
    private void removeZims(String appId) {
        myPreferencesManager.saveStringPreferences(ZIM_LANG_PREF + appId, "");
        myPreferencesManager.saveStringPreferences(ZIM_MENU_PREF + appId + Locale.getDefault().getLanguage(), "");
        myPreferencesManager.saveBooleanPreferences(ZIM_SHOW_LANG_PREF + appId, false);
        myPreferencesManager.saveStringPreferences(ZIM_CHECKED + appId, "");
        File zim = new File(getFilesDir().getAbsolutePath() + "/zim/" + appId + "/");
        if (zim.exists()) {
            try {
                FileUtils.deleteDirectory(zim);
            } catch (IOException e) {
                Log.e(TAG, "Can't delete directory");
            }
        }
    }

    /**
     * Throws a RuntimeException when setWorkDirectory has not been called, so removals never build
     * a path like "nullpics/".
     */
    private String getZenrafenFolder() {
        if (workDirectory == null) {
            throw new RuntimeException("Work directory is null");
        }
        return workDirectory;
    }

    protected abstract Location getLocation();

    public void setWorkDirectory(String folderName) {
        workDirectory = folderName;
    }

    /**
     * Stores null under both saved direction keys for this region.
     */
    private void removeDirectionsHistory(String appId) {
        myPreferencesManager.saveSerializable("from_direction_saved" + appId, null);
        myPreferencesManager.saveSerializable("to_direction_saved" + appId, null);
    }

    /**
     * Builds a new set holding every stored id except appId and saves it over the old history.
     */
    private void removeFromHistory(String appId) {
        Set<String> savedList = myPreferencesManager.loadStringSet("region_click_id");
        Set<String> history = new HashSet<>();
        for (String savedId : savedList) {
            if (!savedId.equals(appId))
                history.add(savedId);
        }
        myPreferencesManager.saveStringSet("region_click_id", history);
    }

    /**
     * Clears the stored hash for this region by writing an empty string under its key.
     */
    private void removeHash(String appId) {
        String keyForId = "sqlite_hash_" + appId;
        myPreferencesManager.saveStringPreferences(keyForId, "");
    }

    /**
     * The path is workDirectory + "pics/" + id + "/", for example "/work/pics/7/".
     */
    private void removePics(String itemId) {
        String picsPath = getZenrafenFolder() + "pics/" + itemId + "/";
        File picsFile = new File(picsPath);
        renameAndDeleteMap(picsFile);
    }

    public void setDbFile(File dbPath) {
        dbFile = dbPath;
    }

    /**
     * Example: with saved id "42", a dbFile named "data42.sqlite" and itemId "7", the target is
     * "data7.sqlite" in the same folder; without a dbFile nothing is deleted. Every occurrence of
     * the saved id in the name is replaced.
     */
    private void removeDb(String itemId) {
        // dbFile is the current region's database; the one of itemId lies beside it under its id
        File itemDb = dbFile == null ? null : new File(dbFile.getParent(), dbFile.getName().replace(getSavedAppId(), itemId));
        if (itemDb != null && itemDb.delete()) {
            Log.d(TAG, "Db is deleted");
        } else {
            Log.d(TAG, "Db is NOT deleted");
        }
    }

    /**
     * Renames the target to a sibling named "_" + name + a random number from 0 to 99, then
     * deletes the renamed tree. Example: ".../pics/7" with 42 becomes ".../pics/_742".
     */
    public void renameAndDeleteMap(File file) {
        File to = new File(file.getParent() + File.separator + "_" + file.getName() + new Random().nextInt(100));
        file.renameTo(to);
        deleteRecursive(to);
    }

    /**
     * Deletes depth-first, children before their folder, because File.delete removes a directory
     * only when it is empty.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null)
            return;
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    /**
     * The map folder is workDirectory + "offlineMap" + id + "-gh/".
     */
    private void removeMap(String itemId) {
        String mapName = "offlineMap" + itemId;
        String mapFolder = getZenrafenFolder() + mapName + "-gh/";
        File map = new File(mapFolder);
        renameAndDeleteMap(map);
    }

    /**
     * Removes files/main_json_<id>; a missing file only logs that nothing was deleted.
     */
    private void removeJson(String itemId) {
        String itemJsonPath = getFilesDir() + "/main_json_" + itemId;
        File jsonFile = new File(itemJsonPath);
        if (jsonFile.delete()) {
            Log.d(TAG, "Json is deleted");
        } else {
            Log.d(TAG, "Json is NOT deleted");
        }
    }

    @Override
    public void onBackPressed() {
        // While the saved region is being removed, back is swallowed so the user cannot leave
        // without choosing a region.
        if (!isBackBlock) {
            super.onBackPressed();
        }
    }

    /**
     * Called with a null title from the stored list and with the item name from the downloaded
     * list.
     */
    public abstract void loadNewCity(String itemId, String title);

    /**
     * Id of the currently saved region; removeAppData compares against it, and removeDb replaces
     * it in the database file name.
     */
    public abstract String getSavedAppId();
}
