/*
 * Tests of MainActivity's menu against the installed sample region: the order of its blocks, the
 * header picture, pull-to-refresh syncing of favourites, the favourites, weather and map blocks,
 * the one-time install report and the drawer rows. open builds the activity and waits until the
 * things-to-do block has cards; block finds a visible block by its title string and recycler
 * returns that block's RecyclerView, and these two are public so other tests can use them. The
 * server records requests, which the tests use to check what the app fetched or posted. Reflection
 * reaches private state: the refresh layout's listener, the activity's menu helper and its weather
 * view.
 */
package com.beldario.cityguides118.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.cityguides118.AppDriver;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.database.UserTable;
import com.beldario.cityguides118.map_module.FavoriteListActivity;
import com.beldario.cityguides118.map_module.FavoritesTest;
import com.beldario.cityguides118.map_module.MapGalleryActivity;
import com.beldario.cityguides118.map_module.contact_page.ContactPageActivity;
import com.beldario.cityguides118.map_module.OfflineMapActivity;
import com.beldario.cityguides118.map_module.SuperMapActivity;
import com.beldario.cityguides118.services.SyncService;
import com.beldario.cityguides118.views.MenuWeatherView;
import com.beldario.cityguides118.weather.WeatherActivity;
import com.beldario.mapbinder.MyPreferencesManager;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void installRegion() throws Exception {
        // Started before install, which downloads the region from it; @After stops it.
        server = ContentServer.start();
        SampleRegion.install(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MainActivity open(Intent intent) throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The things-to-do cards load in the background, so the activity is returned only once the
        // block's adapter has items.
        SampleRegion.waitFor(() -> recycler(block(activity, R.string.things_to_do)).getAdapter().getItemCount() > 0);
        return activity;
    }

    private static LinearLayout blocks(MainActivity activity) {
        return activity.findViewById(R.id.main_buttons_container);
    }

    /** The shown block whose title is the string titleId, or null. */
    public static View block(MainActivity activity, int titleId) {
        LinearLayout blocks = blocks(activity);
        for (int i = 0; i < blocks.getChildCount(); i++) {
            Button title = blocks.getChildAt(i).findViewById(R.id.menu_recycler_title);
            if (title != null && blocks.getChildAt(i).getVisibility() == View.VISIBLE
                    && title.getText().toString().equals(activity.getString(titleId))) {
                return blocks.getChildAt(i);
            }
        }
        return null;
    }

    public static RecyclerView recycler(View block) {
        return block.findViewById(R.id.menu_recycler_view);
    }

    /**
     * Titles of the visible blocks in order, with "ad" for the AdView, which has no title button.
     */
    private static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        LinearLayout blocks = blocks(activity);
        for (int i = 0; i < blocks.getChildCount(); i++) {
            View child = blocks.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                titles.add(child instanceof AdView ? "ad"
                        : ((Button) child.findViewById(R.id.menu_recycler_title)).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void menuShowsTheRegionsBlocksAndTheGuideOnceItHasThreeSections() throws Exception {
        MainActivity activity = open(new Intent(context, MainActivity.class));
        // Expected block order with the sample data, with the ad last.
        assertEquals("[Things to do, Restaurants, Map, Favorites, Weather, Hotels, ad]", titles(activity).toString());
        // all attractions, the gallery, then the sample's 3 categories
        assertEquals(5, recycler(block(activity, R.string.things_to_do)).getAdapter().getItemCount());

        // Stores three guide sections in the per-region, per-language menu preference; with three
        // sections the menu opens with a travel guide block of three cards.
        new MyPreferencesManager(context).saveStringPreferences("zim_menu_pref_118en",
                "[{\"id\":1,\"title\":\"See\",\"type\":\"see\"},{\"id\":2,\"title\":\"Eat\",\"type\":\"eat\"},"
                        + "{\"id\":3,\"title\":\"Sleep\",\"type\":\"sleep\"}]");
        // A new activity is needed because the preference is read when the menu is built.
        activity = open(new Intent(context, MainActivity.class));
        assertEquals("Travel guide", titles(activity).get(0));
        assertEquals(3, recycler(block(activity, R.string.travel_guide)).getAdapter().getItemCount());
    }

    @Test
    public void headerShowsTheMainPictureWithItsOwnerAndOpensTheGallery() throws Exception {
        MainActivity activity = open(new Intent(context, MainActivity.class));
        TextView owner = activity.findViewById(R.id.main_pic_fragment_owner);
        assertEquals("Photo: J. Novak", owner.getText().toString());
        ImageView picture = activity.findViewById(R.id.main_pic_fragment_iv);
        SampleRegion.waitFor(() -> picture.getDrawable() != null);

        picture.performClick();
        assertEquals(MapGalleryActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void pullToRefreshSyncsTheFavouritesAndReloadsThem() throws Exception {
        // Signs in user "u1" with a token of the form header.claims.signature, so the sync below
        // runs for a signed-in user.
        String claims = Base64.encodeToString("{\"sub\":\"u1\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("h." + claims + ".s", null));
        // One favourite for the region is written to the user table before the menu opens, so the
        // block shows one card at first.
        ContentValues kept = new ContentValues();
        kept.put("server_id", "1002");
        kept.put("name", "Charles Bridge");
        kept.put("latitude", 50.0865);
        kept.put("longitude", 14.4114);
        kept.put("favorite", 1);
        kept.put("app_id", "118");
        UserTable userTable = new UserTable(context);
        userTable.insert(kept);
        // The table's database is closed before the activity opens its own.
        userTable.closeDatabase();
        MainActivity activity = open(new Intent(context, MainActivity.class));
        RecyclerView favourites = recycler(block(activity, R.string.default_favorite));
        SampleRegion.waitFor(() -> favourites.getAdapter().getItemCount() == 1);

        // The refresh starts the sync service, which Robolectric only records; the test runs it
        // itself below.
        SwipeRefreshLayout refreshLayout = pullToRefresh(activity);
        Intent sync = shadowOf(activity).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread; afterwards the favourites block
        // is expected to grow from one card to two.
        Robolectric.buildIntentService(SyncService.class, sync).create().handleIntent();

        SampleRegion.waitFor(() -> favourites.getAdapter().getItemCount() == 2);
        assertEquals("Charles Bridge", ((TextView) favourites.getChildAt(1)
                .findViewById(R.id.menu_adapter_item_title)).getText().toString());
        // Once the favourites are reloaded the refresh indicator is cleared.
        assertFalse(refreshLayout.isRefreshing());
    }

    @Test
    public void aFavouriteCardOpensItsOwnPointsPage() throws Exception {
        // Old Town Square starred while signed out, Prague Castle starred on its page once signed in
        FavoritesTest.addFavourite(context, "1003");
        FavoritesTest.signIn("u1");
        new MyPreferencesManager(context).saveIntPreferences("tip_contact_page", 1);
        new MyPreferencesManager(context).saveIntPreferences("tip_tab_key_map", 1);
        AppDriver driver = new AppDriver();
        // driver.idle() is cast to the screen each step is expected to have opened.
        MainActivity main = (MainActivity) driver.launch();
        block(main, R.string.default_map).findViewById(R.id.menu_recycler_title).performClick();
        // The map block's title opens the map screen, where the Prague Castle row is tapped to
        // open its page.
        FavoritesTest.tapRow((SuperMapActivity) driver.idle(), R.id.markers_adapter_title, "Prague Castle");
        ContactPageActivity point = (ContactPageActivity) driver.idle();
        int shown = ((ViewPager) point.findViewById(R.id.contact_page_pager)).getCurrentItem();
        // The favourite is toggled on the fragment the pager currently shows.
        point.getRegisteredFragment(shown).getView().findViewById(R.id.contact_page_fragment_favorite_container).performClick();

        // The main menu is launched again so the favourites block includes the new star.
        RecyclerView favourites = recycler(block((MainActivity) driver.launch(), R.string.default_favorite));
        View castle = null;
        // Stops at the first card titled "Prague Castle"; the touch below would fail if none is
        // found.
        for (int i = 0; castle == null && i < favourites.getChildCount(); i++) {
            TextView title = favourites.getChildAt(i).findViewById(R.id.menu_adapter_item_title);
            castle = title != null && title.getText().toString().equals("Prague Castle") ? favourites.getChildAt(i) : null;
        }
        // Down then up at one pixel inside the card's top-left corner, sent to the recycler, so
        // the card is reached through the recycler's touch handling.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            favourites.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, castle.getLeft() + 1, castle.getTop() + 1, 0));
        }
        ContactPageActivity page = (ContactPageActivity) driver.idle();
        ViewPager pager = page.findViewById(R.id.contact_page_pager);
        assertEquals("Prague Castle", ((TextView) page.getRegisteredFragment(pager.getCurrentItem()).getView()
                .findViewById(R.id.contact_page_title)).getText().toString());
    }

    @Test
    public void weatherBlockShowsTheForecastInEitherUnitReloadsAndOpensTheFiveDays() throws Exception {
        MainActivity activity = open(new Intent(context, MainActivity.class));
        RecyclerView days = recycler(block(activity, R.string.weather));
        SampleRegion.waitFor(() -> days.getChildCount() >= 5);
        // The first forecast request's latitude is the region's, as the query records it.
        assertEquals("50.0875", server.requests("/data/2.5/forecast").get(0).query.get("lat"));
        // The first day's maximum is shown in Celsius at first.
        assertTrue(max(days).endsWith("\u00B0C"));

        Object mainMenuHelper = field(activity, "mainMenuHelper");
        MenuWeatherView weatherView = (MenuWeatherView) field(mainMenuHelper, "menuWeatherView");
        // The second unit item switches the forecast to Fahrenheit.
        weatherView.onMenuItemClick(new RoboMenuItem(R.id.menu_weather_2));
        SampleRegion.waitFor(() -> max(days).endsWith("\u00B0F"));
        // Reload fetches the forecast again, so the server sees a second request.
        weatherView.onMenuItemClick(new RoboMenuItem(R.id.menu_weather_reload));
        SampleRegion.waitFor(() -> server.requests("/data/2.5/forecast").size() == 2);

        days.getChildAt(0).performClick();
        Intent fiveDays = shadowOf(activity).getNextStartedActivity();
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, fiveDays).setup().get();
        // Optional minus, digits or dots, then °F: the five-day screen keeps the chosen unit.
        assertTrue(((TextView) weather.findViewById(R.id.temp_5)).getText().toString().matches("-?[0-9.]+\u00B0F"));
    }

    @Test
    public void firstStartPostsTheInstallReportOnce() throws Exception {
        // The new-start extra makes the menu post the install report; the wait covers the
        // background post.
        open(new Intent(context, MainActivity.class).putExtra("is_new_from_start", true));
        SampleRegion.waitFor(() -> !server.requests("/api/installeventguide").isEmpty());
        open(new Intent(context, MainActivity.class));
        // Opening again without the extra posts nothing more, and the single report's form carries
        // the region's app id.
        assertEquals(1, server.requests("/api/installeventguide").size());
        assertEquals("118", server.requests("/api/installeventguide").get(0).form().get("appId"));
    }

    @Test
    public void blocksOpenTheirScreens() throws Exception {
        MainActivity activity = open(new Intent(context, MainActivity.class));
        block(activity, R.string.default_favorite).findViewById(R.id.menu_recycler_title).performClick();
        assertEquals(FavoriteListActivity.class.getName(), nextScreen(activity));
        block(activity, R.string.default_map).findViewById(R.id.menu_recycler_title).performClick();
        assertEquals(OfflineMapActivity.class.getName(), nextScreen(activity));
        RecyclerView map = recycler(block(activity, R.string.default_map));
        // The map block's third card opens search.
        View search = map.getChildAt(2);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, search.getLeft() + 1, search.getTop() + 1, 0));
        }
        assertEquals(SearchInOneActivity.class.getName(), nextScreen(activity));

        RecyclerView attractions = recycler(block(activity, R.string.things_to_do));
        // Card 1 opens the gallery and card 2 a category, whose intent carries two category ids.
        attractions.getChildAt(1).performClick();
        assertEquals(MapGalleryActivity.class.getName(), nextScreen(activity));
        attractions.getChildAt(2).performClick();
        Intent category = shadowOf(activity).getNextStartedActivity();
        assertEquals(AttractionsActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(2, category.getStringArrayExtra("catIds").length);
    }

    @Test
    public void drawerListsTheRegionsMenuAndOpensTheScreenEachTypeNames() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = activity.findViewById(R.id.main_left_menu);
        List<String> opened = new ArrayList<>();
        // Every drawer row is clicked in turn; intents with no component, such as the mail row,
        // are recorded by their data string.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, 0);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            opened.add(intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getDataString());
        }
        assertEquals("[.activities.MainActivity, .map_module.FavoriteMapActivity, .map_module.route.RouteActivity, "
                + ".images.ImageActivity, .binder_module.NewBindActivity, .billing.BillingActivity, "
                + ".activities.GuideActivity, .map_module.MapSettingsActivity, .binder_module.RegionBindActivity, "
                + ".preferences.SettingsActivity, mailto:guide@cityguide.example]", opened.toString());
    }

    /** The menu pulled down as far as its refresh goes; the refresh layout. */
    public static SwipeRefreshLayout pullToRefresh(MainActivity activity) throws Exception {
        // Robolectric performs no drag, so the test sets the refreshing state itself and calls the
        // layout's private listener directly, as a full pull would.
        SwipeRefreshLayout refreshLayout = activity.findViewById(R.id.main_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refreshLayout)).onRefresh();
        return refreshLayout;
    }

    private static String nextScreen(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The maximum temperature shown for the first day.
     */
    private static String max(RecyclerView days) {
        return ((TextView) days.getChildAt(0).findViewById(R.id.weather_adapter_max)).getText().toString();
    }

    /**
     * Looks up the field on the owner's runtime class only, so a field declared on a superclass is
     * not found there.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
