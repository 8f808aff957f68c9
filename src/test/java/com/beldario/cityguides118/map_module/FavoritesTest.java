/*
 * Exercises favourites under Robolectric: points starred on their pages, in the list or by a long
 * press on the map, and how they are removed. Each result is checked in the screens, in UserTable
 * and in the region's markers database, including after SyncService runs. Each test starts a
 * ContentServer, installs the sample region and stores the map tab tip preference, then stops the
 * server. Shared helpers sign a user in, copy a region marker into UserTable as a favourite, open
 * FavoriteMapActivity in list mode, and build or tap its rows. The last test checks that the map
 * settings choice is kept.
 */
package com.beldario.cityguides118.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.cityguides118.AppDriver;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.activities.MainActivity;
import com.beldario.cityguides118.activities.MainActivityTest;
import com.beldario.cityguides118.database.MarkersTable;
import com.beldario.cityguides118.database.UserTable;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.map_module.contact_page.ContactPageActivity;
import com.beldario.cityguides118.map_module.contact_page.FavoriteContactPageActivity;
import com.beldario.cityguides118.objects.Marker;
import com.beldario.cityguides118.services.SyncService;
import com.beldario.mapbinder.MyPreferencesManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void installRegion() throws Exception {
        server = ContentServer.start();
        SampleRegion.install(context);
        // Stored in every test before any map screen is built, so start-up reads 1 rather than a
        // missing value.
        new MyPreferencesManager(context).saveIntPreferences("tip_tab_key_map", 1);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public static void signIn(String uid) {
        // Builds a three-part, dot-separated token whose middle part is the JSON {"sub": uid},
        // encoded as URL-safe Base64 without line breaks. For "u1" that JSON is {"sub":"u1"}. The
        // sign-in task is started but not waited on.
        String claims = Base64.encodeToString(("{\"sub\":\"" + uid + "\"}").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("h." + claims + ".s", null));
    }

    public static void addFavourite(Context context, String serverId) {
        // The row is read from the region's markers database, keyed by app "118" and "test".
        // select returns a SparseArray, so get(0) yields null, and keySet fails, when the id is
        // absent.
        MarkersTable markers = new MarkersTable(context, new Settings().getDbFileName(context, "118", "test"));
        HashMap<String, String> row = markers.select(null, "server_id=?", new String[]{serverId}).get(0);
        markers.closeDatabase();
        ContentValues values = new ContentValues();
        for (String key : row.keySet()) values.put(key, row.get(key));
        // Every copied column is kept, except that favorite and app_id are overwritten after the
        // copy, so the user row is always a favourite of app 118.
        values.put("favorite", 1);
        values.put("app_id", "118");
        UserTable userTable = new UserTable(context);
        userTable.insert(values);
        userTable.closeDatabase();
    }

    /** The favourites screen as the drawer opens it, showing its list. */
    private FavoriteMapActivity openList(Intent intent) {
        // Switches the screen to its list, then drains the main looper so any posted loading has
        // finished before rows are read.
        FavoriteMapActivity activity = Robolectric.buildActivity(FavoriteMapActivity.class, intent).setup().get();
        activity.findViewById(R.id.map_switch_to_list).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(SuperMapActivity activity, int position) {
        ListView list = activity.lv;
        // The list gets a size of 1000 by 4000 before a row is asked for. getView is passed a null
        // convertView, so each call returns a new row view rather than the one on screen.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row of the map screen's list whose title (titleId) is name. */
    public static void tapRow(SuperMapActivity screen, int titleId, String name) {
        screen.findViewById(R.id.map_switch_to_list).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int i = 0;
        while (!text(row(screen, i), titleId).equals(name)) i++;
        row(screen, i).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void pointStarredOnItsPageShowsInTheListsAndAfterASyncOnAnotherInstall() throws Exception {
        signIn("u1");
        MarkersTable markers = new MarkersTable(context, new Settings().getDbFileName(context, "118", "test"));
        Marker marker = new Marker(markers.select(null, "server_id=?", new String[]{"1002"}).get(0));
        markers.closeDatabase();
        // The helper is given the filled and empty star drawables and a plain ImageView as its
        // button before it saves marker 1002 for user u1 and app 118.
        FavoriteHelper pageHelper = new FavoriteHelper(context, R.drawable.ic_star_black_32dp, R.drawable.ic_star_border_black_32dp);
        pageHelper.setFavBtn(new ImageView(context));
        pageHelper.saveMarkerOnServer(marker, "u1", "118");
        shadowOf(android.os.Looper.getMainLooper()).idle();

        FavoriteListActivity list = Robolectric.buildActivity(FavoriteListActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView listView = list.findViewById(R.id.map_listView);
        // Before any sync, the list screen already shows the saved point.
        assertEquals("Charles Bridge", ((com.beldario.cityguides118.objects.Favorite) listView.getAdapter().getItem(0)).getName());

        // Each pass deletes the user database, as on a new install, and rebuilds the favourites
        // only through SyncService. The second pass checks that a repeated sync gives the same
        // first row.
        for (int install = 0; install < 2; install++) {
            context.deleteDatabase("user_db.sqlite");
            Robolectric.buildIntentService(SyncService.class, new Intent(context, SyncService.class)).create().handleIntent();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            FavoriteMapActivity favourites = openList(new Intent(context, FavoriteMapActivity.class));
            View row = row(favourites, 0);
            assertEquals("Charles Bridge", text(row, R.id.favorite_markers_adapter_title));
            assertEquals("Landmarks", text(row, R.id.favorite_markers_adapter_type));
        }
        // the synced-down favourite keeps its opening hours and photo author
        UserTable userTable = new UserTable(context);
        HashMap<String, String> synced = userTable.select(null, "server_id=?", new String[]{"1002"}).get(0);
        userTable.closeDatabase();
        // The synced row keeps the opening hours and photo author that were saved with the marker.
        assertEquals("0:00-24:00", synced.get("opening_hours"));
        assertEquals("M. Svoboda", synced.get("gallery_author"));
    }

    @Test
    public void aFavouriteRemovedFromTheListOrUnstarredOnItsPageStaysGoneAfterASync() throws Exception {
        signIn("u1");
        // Stored before any point page opens, so its start-up reads this value.
        new MyPreferencesManager(context).saveIntPreferences("tip_contact_page", 1);
        AppDriver driver = new AppDriver();
        MainActivity main = (MainActivity) driver.launch();
        // Old Town Square starred on its attraction page, Charles Bridge on its point page, then a sync
        MainActivityTest.recycler(MainActivityTest.block(main, R.string.things_to_do)).getChildAt(0).performClick();
        SuperMapActivity attractions = (SuperMapActivity) driver.idle();
        tapRow(attractions, R.id.place_adapter_item_title, "Old Town Square");
        // This star is kept so the same point can be unstarred later from this page.
        View attractionStar = attractions.findViewById(R.id.contact_page_fragment_favorite_container);
        attractionStar.performClick();
        MainActivityTest.block(main, R.string.default_map).findViewById(R.id.menu_recycler_title).performClick();
        tapRow((SuperMapActivity) driver.idle(), R.id.markers_adapter_title, "Charles Bridge");
        ContactPageActivity point = (ContactPageActivity) driver.idle();
        // The favourite button lives in the fragment of the page the pager is showing, so that
        // page's fragment is found by the current item.
        int shown = ((ViewPager) point.findViewById(R.id.contact_page_pager)).getCurrentItem();
        point.getRegisteredFragment(shown).getView().findViewById(R.id.contact_page_fragment_favorite_container).performClick();
        // The pull-to-refresh on the main screen runs the sync, and idle waits for its work.
        MainActivityTest.pullToRefresh(main);
        driver.idle();

        ListView drawer = main.findViewById(R.id.main_left_menu);
        // Drawer position 1 opens the favourites map screen.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 0);
        FavoriteMapActivity favourites = (FavoriteMapActivity) driver.idle();
        favourites.findViewById(R.id.map_switch_to_list).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Old Town Square", text(row(favourites, 0), R.id.favorite_markers_adapter_title));
        // Old Town Square is row 0 and Charles Bridge (Landmarks) is row 1, so row 1 is removed
        // below.
        assertEquals("Landmarks", text(row(favourites, 1), R.id.favorite_markers_adapter_type));
        // Charles Bridge removed with the list's star, Old Town Square un-starred on its page, a sync
        row(favourites, 1).findViewById(R.id.favorite_markers_adapter_favorite_button).performClick();
        // The list's star asks for confirmation; only the positive button removes the point.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        attractionStar.performClick();
        MainActivityTest.pullToRefresh(main);
        driver.idle();

        // After the second sync, the favourites block's recycler holds one item, while the list it
        // opens and the reopened favourites screen are both empty.
        assertEquals(1, MainActivityTest.recycler(MainActivityTest.block(main, R.string.default_favorite)).getAdapter().getItemCount());
        MainActivityTest.block(main, R.string.default_favorite).findViewById(R.id.menu_recycler_title).performClick();
        assertEquals(0, ((ListView) driver.idle().findViewById(R.id.map_listView)).getAdapter().getCount());
        favourites.onResume();
        assertEquals(0, favourites.lv.getAdapter().getCount());
    }

    @Test
    public void unstarringFromTheListAsksThenRemovesIt() throws Exception {
        addFavourite(context, "1002");
        FavoriteMapActivity favourites = openList(new Intent(context, FavoriteMapActivity.class));
        row(favourites, 0).findViewById(R.id.favorite_markers_adapter_favorite_button).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The star asks with the default_are_you_sure message before anything is removed.
        assertEquals(context.getString(R.string.default_are_you_sure), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        UserTable userTable = new UserTable(context);
        // Removal clears the favourite from UserTable and also resets the favorite column of the
        // region marker to "0".
        assertEquals(0, userTable.select(new String[]{"id"}, "favorite=?", new String[]{"1"}).size());
        userTable.closeDatabase();
        MarkersTable markers = new MarkersTable(context, new Settings().getDbFileName(context, "118", "test"));
        assertEquals("0", markers.select(new String[]{"favorite"}, "server_id=?", new String[]{"1002"}).get(0).get("favorite"));
        markers.closeDatabase();
    }

    @Test
    public void longPressedPointIsListedRenamedAndDescribed() throws Exception {
        FavoriteMapActivity favourites = Robolectric.buildActivity(FavoriteMapActivity.class,
                new Intent(context, FavoriteMapActivity.class).putExtra("map_trigger", "online_map")).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The GoogleMap is private to MyMapFragment, so it is read by reflection.
        Field mapField = MyMapFragment.class.getDeclaredField("map");
        mapField.setAccessible(true);
        GoogleMap map = (GoogleMap) mapField.get(favourites.myMapFragment);
        // A long press at 50.08, 14.40 adds exactly one marker.
        map.performMapLongClick(new LatLng(50.08, 14.40));
        assertEquals(1, map.getMarkers().size());

        favourites.findViewById(R.id.map_switch_to_list).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = row(favourites, 0);
        // Until it is renamed, the title is the coordinates to four decimals: 50.08 becomes
        // "50.0800" and 14.40 becomes "14.4000".
        assertEquals("50.0800, 14.4000", text(row, R.id.favorite_markers_adapter_title));
        row.findViewById(R.id.favorite_markers_adapter_edit).performClick();
        Intent edit = shadowOf(favourites).getNextStartedActivity();
        // The editor is built from the intent the edit button started, so it opens on the same
        // point.
        AddUserPointActivity editor = Robolectric.buildActivity(AddUserPointActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.map_add_user_point_name_edittext)).setText("Our hotel");
        ((EditText) editor.findViewById(R.id.map_add_user_point_description_edittext)).setText("Room 12");
        editor.findViewById(R.id.map_add_user_point_add).performClick();
        assertTrue(editor.isFinishing());

        // onResume reloads the list, so the new name and description are shown without reopening
        // the screen.
        favourites.onResume();
        row = row(favourites, 0);
        assertEquals("Our hotel", text(row, R.id.favorite_markers_adapter_title));
        assertEquals("Room 12", text(row, R.id.favorite_markers_adapter_description));
        // starring keeps it among the favourites
        row.findViewById(R.id.favorite_markers_adapter_favorite_button).performClick();
        // A freshly opened list still shows the renamed point first after its star was tapped.
        assertEquals("Our hotel", text(row(openList(new Intent(context, FavoriteMapActivity.class)), 0),
                R.id.favorite_markers_adapter_title));
    }

    @Test
    public void rowOpensTheFavouritesPages() throws Exception {
        addFavourite(context, "1001");
        addFavourite(context, "1002");
        FavoriteMapActivity favourites = openList(new Intent(context, FavoriteMapActivity.class));
        // Row 1 is used with two favourites present; its title is read first, so the check does
        // not depend on their order.
        View row = row(favourites, 1);
        String name = text(row, R.id.favorite_markers_adapter_title);
        row.performClick();
        Intent page = shadowOf(favourites).getNextStartedActivity();
        assertEquals(FavoriteContactPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(name, page.getStringExtra("title"));
        UserTable userTable = new UserTable(context);
        SparseArray<HashMap<String, String>> rows = userTable.select(new String[]{"id"}, "name=?", new String[]{name});
        userTable.closeDatabase();
        // The page's id extra must equal the UserTable id of the row with that name.
        assertEquals(Integer.parseInt(rows.get(0).get("id")), page.getIntExtra("id", -1));
    }

    @Test
    public void mapSettingsChoiceIsKeptAndOpensThatMap() throws Exception {
        MapSettingsActivity settings = Robolectric.buildActivity(MapSettingsActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.map_settings_lv);
        View row = list.getAdapter().getView(0, null, list);
        // The first settings row shows Vector until it is changed.
        assertEquals("Vector", text(row, R.id.map_settings_item_subtitle));
        row.performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the choice dialog, confirmed with the positive button, switches the row to
        // Raster.
        shadowOf(choice).clickOnItem(0);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A new settings screen reads the saved choice back.
        settings = Robolectric.buildActivity(MapSettingsActivity.class).setup().get();
        list = settings.findViewById(R.id.map_settings_lv);
        assertEquals("Raster", text(list.getAdapter().getView(0, null, list), R.id.map_settings_item_subtitle));
        FavoriteMapActivity favourites = Robolectric.buildActivity(FavoriteMapActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With Raster saved, a favourites screen opened without extras shows myMapFragment.
        assertTrue(favourites.myMapFragment.isVisible());
    }
}
