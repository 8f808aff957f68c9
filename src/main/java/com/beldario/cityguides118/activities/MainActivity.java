/*
 * Builds the main screen, namely the drawer menu read from the region database, the header photo
 * and the block menu, and answers the blocks' callbacks. MainMenuHelper builds the blocks,
 * MainModel then refreshes favourites and attractions into them, and swipe-to-refresh repeats the
 * refresh. The open callbacks start other screens with extras taken from preferences and the
 * database; the weather and guide callbacks turn saved JSON into the arrays the weather screen or
 * menu takes. The guide menu is cached in preferences under the app id and language and is built
 * from the guide file the first time it is missing.
 */
package com.beldario.cityguides118.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beldario.cityguides118.MainMenuHelper;
import com.beldario.cityguides118.MainViewHolder;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.database.LeftMenuTable;
import com.beldario.cityguides118.fragments.MainPicFragment;
import com.beldario.cityguides118.helper.IntentChooser;
import com.beldario.cityguides118.helper.MyContextWrapper;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.interfaces.OnMainListener;
import com.beldario.cityguides118.interfaces.OnMainPresenter;
import com.beldario.cityguides118.map_module.FavoriteListActivity;
import com.beldario.cityguides118.map_module.MapGalleryActivity;
import com.beldario.cityguides118.map_module.contact_page.FavoriteContactPageActivity;
import com.beldario.cityguides118.menu.LeftMenuSqlAdapter;
import com.beldario.cityguides118.model.MainModel;
import com.beldario.cityguides118.objects.Attraction;
import com.beldario.cityguides118.objects.Marker;
import com.beldario.cityguides118.objects.Restaurant;
import com.beldario.cityguides118.objects.WeatherExt;
import com.beldario.cityguides118.ads.AdsHelper;
import com.beldario.cityguides118.utils.ColorsManager;
import com.beldario.cityguides118.weather.WeatherActivity;
import com.beldario.cityguides118.weather.WeatherHelper;
import com.beldario.mapbinder.MyPreferencesManager;
import com.evrotro.hotels.Hotel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrafen.zim.JumperActivity;
import com.zenrafen.zim.ZimFile;
import com.zenrafen.zim.ZimFileHelper;
import com.zenrafen.zim.ZimHelperActivity;
import com.zenrafen.zim.objects.ZimMenu;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The main menu (MainMenuHelper, MainModel, MainViewHolder) under the header photo; its blocks open
 * their screens through OnMainListener, the drawer lists the region's menu table.
 */
public class MainActivity extends AppCompatActivity implements OnMainListener, OnMainPresenter {

    static final String TAG = "MainActivity";

    private MyPreferencesManager myPreferencesManager;
    private String appId;
    private MainViewHolder viewHolder;
    private MainMenuHelper mainMenuHelper;
    private MainModel mainModel;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void attachBaseContext(Context newBase) {
        // An empty language preference keeps the device locale; the wrap is done here so the
        // activity's resources use the chosen language from the start.
        String language = new MyPreferencesManager(newBase).loadStringPreferences("user_lang_pref");
        super.attachBaseContext(language.isEmpty() ? newBase : MyContextWrapper.wrap(newBase, language));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        myPreferencesManager = new MyPreferencesManager(this);
        // appId is read before setUpLeftMenu, which needs it for the database file name.
        appId = new Settings().getAppId(this);

        viewHolder = new MainViewHolder((LinearLayout) findViewById(R.id.main_buttons_container),
                (SwipeRefreshLayout) findViewById(R.id.main_refresh),
                (CoordinatorLayout) findViewById(R.id.main_coordinator));
        setUpLeftMenu();
        // Only on first creation: on recreation the fragment manager restores the added
        // MainPicFragment, so adding again would stack a second photo.
        if (savedInstanceState == null) {
            addMainPic();
        }

        mainMenuHelper = new MainMenuHelper(this, myPreferencesManager, appId, viewHolder);
        mainMenuHelper.buildMenu();
        mainMenuHelper.setOnMainPresenter(this);
        // MainModel takes the helper whose menu is already built, so it is created after
        // buildMenu.
        mainModel = new MainModel(this, mainMenuHelper, viewHolder);
        // as Refresh does: the sync first, so each card's point is among the user database's favourites
        mainModel.refresh(appId, false);
        // the region database has no cities of its own: the region is the city
        mainModel.updateAttractions(appId, appId);
        // The install request is made only on a fresh start flagged by the caller, so a recreated
        // screen does not send it again.
        if (savedInstanceState == null && getIntent().getBooleanExtra("is_new_from_start", false)) {
            mainModel.installFunnelRequest(appId);
        }
        viewHolder.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mainModel.refresh(appId, false);
            }
        });
    }

    private void setUpLeftMenu() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(new ColorsManager(this).getTitleColor(myPreferencesManager)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
        // The toggle is registered as the drawer's listener here and synced in onPostCreate, so
        // the home icon follows the drawer's state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);

        LeftMenuTable leftMenuTable = new LeftMenuTable(this, new Settings().getDbFileName(this, appId, TAG));
        // Type, name and URL of each drawer entry, ordered by id; the same rows feed the adapter
        // and the click handler.
        final SparseArray<HashMap<String, String>> items = leftMenuTable.select(
                new String[]{"item_type", "item_name", "item_url"}, null, null, "id");
        leftMenuTable.closeDatabase();
        ListView leftMenu = (ListView) findViewById(R.id.main_left_menu);
        leftMenu.setAdapter(new LeftMenuSqlAdapter(this, items));
        leftMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> item = items.get(position);
                // The drawer is closed first, so it is shut when the user comes back from the
                // opened screen.
                drawerLayout.closeDrawer(GravityCompat.START);
                new IntentChooser(MainActivity.this, item.get("item_type"), item.get("item_url"), item.get("item_name"));
            }
        });
    }

    /**
     * The first picture of the main json's mainPics: {url, owner, original, license}.
     */
    private void addMainPic() {
        String mainPics = myPreferencesManager.loadStringPreferences("mainPics");
        // With no saved pictures there is no header photo.
        if (mainPics.isEmpty()) {
            return;
        }
        // Only the first picture of the array is used.
        JsonObject pic = new JsonParser().parse(mainPics).getAsJsonArray().get(0).getAsJsonObject();
        Bundle bundle = new Bundle();
        for (String key : new String[]{"url", "owner", "original", "license"}) {
            // A key missing from the picture is simply left out of the fragment's arguments.
            if (pic.has(key)) {
                bundle.putString(key, pic.get(key).getAsString());
            }
        }
        MainPicFragment mainPicFragment = new MainPicFragment();
        mainPicFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.main_pic_container, mainPicFragment).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the tap first; when it handled the home icon the drawer opens or closes
        // and the tap goes no further.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void refreshFavorites(boolean goToMyLocation) {
        mainModel.refresh(appId, goToMyLocation);
    }

    @Override
    public void openFavorites() {
        startActivity(new Intent(this, FavoriteListActivity.class));
    }

    @Override
    public void openGallery() {
        startActivity(new Intent(this, MapGalleryActivity.class));
    }

    /**
     * The saved forecast (Kelvin, 3-hour steps) as WeatherActivity reads it: the highest and lowest
     * whole °C of each day, and the first step as the current temperature.
     */
    @Override
    public void openWeather() {
        // Without a saved forecast the array stays empty, so both day arrays are empty and no
        // current-temperature extras are added.
        WeatherExt[] weathers = new WeatherExt[0];
        String json = myPreferencesManager.loadStringPreferences(WeatherHelper.WEATHER_PREF);
        if (!json.isEmpty()) {
            weathers = new Gson().fromJson(new JsonParser().parse(json).getAsJsonObject().getAsJsonArray("list"), WeatherExt[].class);
        }
        ArrayList<Integer> maxTemps = new ArrayList<>();
        ArrayList<Integer> minTemps = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int day = -1;
        for (WeatherExt weather : weathers) {
            // dt is in seconds and Calendar takes milliseconds.
            calendar.setTimeInMillis(weather.getDt() * 1000L);
            // Kelvin to whole °C, e.g. 288.4 K gives 15.25, rounded to 15.
            int celsius = Math.round(weather.getMain().getTemp() - 273.15f);
            // A change of day of month opens a new day seeded with this step; steps must be in
            // time order, as a day seen again later would open a second slot. E.g. 12, 15, 9 on
            // one day then 7 on the next give max [15, 7] and min [9, 7].
            if (day != calendar.get(Calendar.DAY_OF_MONTH)) {
                day = calendar.get(Calendar.DAY_OF_MONTH);
                maxTemps.add(celsius);
                minTemps.add(celsius);
            }
            int last = maxTemps.size() - 1;
            maxTemps.set(last, Math.max(maxTemps.get(last), celsius));
            minTemps.set(last, Math.min(minTemps.get(last), celsius));
        }
        String[] max = new String[maxTemps.size()];
        String[] min = new String[minTemps.size()];
        for (int i = 0; i < max.length; i++) {
            max[i] = String.valueOf(maxTemps.get(i));
            min[i] = String.valueOf(minTemps.get(i));
        }
        Intent intent = new Intent(this, WeatherActivity.class);
        intent.putExtra("maxTemps", max);
        intent.putExtra("minTemps", min);
        if (weathers.length > 0) {
            float celsius = weathers[0].getMain().getTemp() - 273.15f;
            intent.putExtra("currentC", String.valueOf(Math.round(celsius)));
            // Fahrenheit comes from the unrounded °C, e.g. 288.15 K gives 15.0 °C and 59 °F.
            intent.putExtra("currentF", String.valueOf(Math.round(celsius * 1.8f + 32)));
        }
        startActivity(intent);
    }

    @Override
    public void openRestaurants() {
        startActivity(new Intent(this, RestActivity.class));
    }

    @Override
    public void openHotelSearch() {
        startActivity(hotelIntent());
    }

    @Override
    public void getFavorites() {
        mainModel.updateFavoritesMenu(appId);
    }

    @Override
    public void openDetailMarker(Marker marker) {
        Intent intent = new Intent(this, FavoriteContactPageActivity.class);
        // id -1 with server_id and map_id identifies the point for the contact page.
        intent.putExtra("id", -1);
        intent.putExtra("server_id", marker.getServerId());
        intent.putExtra("map_id", marker.getMapId());
        intent.putExtra("title", marker.getName());
        startActivity(intent);
    }

    @Override
    public void openDetailAttraction(Attraction attraction) {
        Intent intent = new Intent(this, AttractionsActivity.class);
        intent.putExtra("title", getString(R.string.things_to_do));
        intent.putExtra("attraction", attraction);
        startActivity(intent);
    }

    @Override
    public void openDetailRestaurant(Restaurant restaurant) {
        Intent intent = new Intent(this, RestActivity.class);
        intent.putExtra("title", getString(R.string.restaurants));
        // The restaurant screen is asked to start on its list.
        intent.putExtra("map_trigger", "list");
        intent.putExtra("restaurant", restaurant);
        startActivity(intent);
    }

    @Override
    public void openDetailHotelFragment(Hotel hotel) {
        startActivity(hotelIntent().putExtra("hotel", hotel));
    }

    /**
     * The hotel screen on the hotels table of the region database, in the region's colour.
     */
    private Intent hotelIntent() {
        // Both hotel callbacks use this intent; the detail one adds the hotel to it.
        return new Intent(this, HotelActivity.class)
                .putExtra("db_name", new Settings().getDbFileName(this, appId, TAG))
                .putExtra("table_name", "hotels")
                .putExtra("main_color", new ColorsManager(this).getTitleColor(myPreferencesManager));
    }

    /**
     * The big (medium rectangle) unit the main json gives for the main screen.
     */
    @Override
    public String getAdUnitId() {
        return myPreferencesManager.loadStringPreferences("banner_big_main_guide");
    }

    @Override
    public void closePopUpFragment(boolean isBack) {
        // the main screen shows no pop-up fragment
    }

    /**
     * WeatherHelper.updateWeather blocks on the network: it runs on a worker thread, the block is
     * updated on the main thread.
     */
    @Override
    public void updateWeather() {
        // Runs the network update on a new thread; runOnUiThread is needed because views may only
        // be touched on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new WeatherHelper().updateWeather(myPreferencesManager);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainMenuHelper.updateWeatherView();
                    }
                });
            }
        }).start();
    }

    @Override
    public void setGuideLang(String lang) {
        // The language is saved per app, the same key getGuideLang reads.
        myPreferencesManager.saveStringPreferences(ZimHelperActivity.ZIM_LANG_PREF + appId, lang);
    }

    /**
     * The guide's sections as the guide reader saved them for its language, or as createGuideArray
     * builds them from the language's guide file when the reader saved none; null when neither did.
     */
    @Override
    public ZimMenu[] getGuideMenus() {
        // The cache key joins prefix, app id and guide language, so each language has its own
        // saved menu.
        String key = ZimHelperActivity.ZIM_MENU_PREF + appId + getGuideLang();
        if (myPreferencesManager.loadStringPreferences(key).isEmpty()) {
            // The menu is built only when none is saved for this language.
            createGuideArray(false);
        }
        String json = myPreferencesManager.loadStringPreferences(key);
        // Still empty when the guide file is missing or could not be read.
        if (json.isEmpty()) {
            return null;
        }
        return new Gson().fromJson(json, ZimMenu[].class);
    }

    /**
     * The guide reader's language: the one chosen in it, else the device's.
     */
    private String getGuideLang() {
        String lang = myPreferencesManager.loadStringPreferences(ZimHelperActivity.ZIM_LANG_PREF + appId);
        if (lang.isEmpty()) {
            // Falls back to the device language code, e.g. "de".
            lang = Locale.getDefault().getLanguage();
        }
        return lang;
    }

    @Override
    public void openGuideDetail(ZimMenu menu) {
        Intent intent = new Intent(this, ZimActivity.class);
        intent.putExtra("titleColor", new ColorsManager(this).getTitleColor(myPreferencesManager));
        intent.putExtra("appId", appId);
        intent.putExtra("unitId", myPreferencesManager.loadStringPreferences("admob_number_guide"));
        // AdsHelper decides whether the reader shows ads; the unit id comes from preferences.
        intent.putExtra("isShowAd", new AdsHelper(false, false, this).isNeedShowAds(this));
        // a section opens the reader at it, null the whole guide
        if (menu != null) {
            intent.putExtra("zim_id", menu.getId());
        }
        startActivity(intent);
    }

    @Override
    public void setIsF(boolean isF) {
        myPreferencesManager.saveBooleanPreferences("is_f", isF);
    }

    @Override
    public void updateGuideJsonArray() {
        mainMenuHelper.updateGuideView();
    }

    /**
     * Saves, as the guide reader saves its menu, the sections of the main article of the guide file
     * of the reader's language, or with the flag of the English one (the reader's fallback); nothing
     * when that file is not on the device.
     */
    @Override
    public void createGuideArray(boolean createForForegeGuide) {
        String lang = getGuideLang();
        // With the flag the English file is read but the menu is still saved under the reader's
        // language key, e.g. language "fr" reads en.zim and saves under the "fr" key.
        File file = new File(new ZimFileHelper(this, appId).getZimDirectory(), (createForForegeGuide ? "en" : lang) + ".zim");
        if (!file.exists()) {
            return;
        }
        // try-with-resources closes the guide file even when reading fails.
        try (ZimFile zim = new ZimFile(file)) {
            String html = new String(zim.getContent(zim.getMainPage()), StandardCharsets.UTF_8);
            myPreferencesManager.saveStringPreferences(ZimHelperActivity.ZIM_MENU_PREF + appId + lang,
                    JumperActivity.getMenuJson(html).toString());
        } catch (IOException e) {
            // On a read failure nothing is saved, so getGuideMenus returns null.
            Log.e(TAG, "guide " + file + ": " + e.getMessage());
        }
    }
}
