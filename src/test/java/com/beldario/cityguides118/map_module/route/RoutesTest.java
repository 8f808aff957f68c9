/*
 * Drives the route screens through Robolectric: the list of days, each day's route map and its
 * list of points, the favourites and attractions pickers that add points to a day, the ready-made
 * route download, and the map's optimise, move and delete actions. Each test starts the content
 * server, installs the sample region and writes the tip_tab_key_map preference before opening any
 * screen. Helpers move from screen to screen by taking the intent the current screen started and
 * building the next activity from it. They idle the main looper after clicks so that adapters and
 * dialogs catch up. Points are added either through the pickers or straight into the route tables
 * with RoutePointSaveHelper.
 */
package com.beldario.cityguides118.map_module.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.beldario.cityguides118.AppDriver;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.activities.SplashActivity;
import com.beldario.cityguides118.database.RoutePointsTable;
import com.beldario.cityguides118.database.RouteTable;
import com.beldario.cityguides118.map_module.DirectionsTest;
import com.beldario.cityguides118.map_module.FavoritesTest;
import com.beldario.cityguides118.map_module.OnlineMapTest;
import com.beldario.mapbinder.MyPreferencesManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void installRegion() throws Exception {
        server = ContentServer.start();
        SampleRegion.install(context);
        new MyPreferencesManager(context).saveIntPreferences("tip_tab_key_map", 1);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void idle() {
        // Runs the tasks already posted to the paused main looper, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The routes list (the drawer's routes entry: IntentChooser "route" with no id). */
    private RouteActivity openRoutes() {
        // setup() takes the activity through create, start and resume before the looper is idled.
        RouteActivity routes = Robolectric.buildActivity(RouteActivity.class).setup().get();
        idle();
        return routes;
    }

    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so the texts come from the
            // adapter's current data rather than from recycled views.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void createDays(RouteActivity routes, int days) {
        // The create button opens a dialog whose view is a NumberPicker, and its value is the
        // number of days created.
        routes.findViewById(R.id.route_tip_create).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(picker).getView()).setValue(days);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The map screen the intent opens, showing its list. */
    private static <T extends Activity> T openList(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The map screens open on the map, so this switch is needed before list() has rows to
        // read.
        activity.findViewById(R.id.map_switch_to_list).performClick();
        idle();
        return activity;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.map_listView);
    }

    /**
     * Item 0 leads to the favourites picker and item 1 to the attractions picker. The intent is
     * only returned, and the caller builds the screen from it.
     */
    private static Intent chooseToAdd(RouteMapActivity routeMap, int item) {
        routeMap.showDialog();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(routeMap).getNextStartedActivity();
    }

    /** A long press on the list's first point, confirmed. */
    private static void deleteFirst(ListView points) {
        // A long press on the order view of row 0 asks for confirmation, and the positive button
        // deletes the point.
        row(points, 0).findViewById(R.id.route_day_order_main).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void signedOutUserIsAskedToSignInToCreateRoutes() {
        RouteActivity routes = openRoutes();
        // No one is signed in here, so create shows a snackbar instead of the day picker, and its
        // action starts SplashActivity.
        routes.findViewById(R.id.route_tip_create).performClick();
        idle();
        View signIn = routes.findViewById(R.id.snackbar_action);
        assertEquals("Sign in to your account.", ((TextView) routes.findViewById(R.id.snackbar_text)).getText().toString());
        signIn.performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(routes).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allPointsMapWithoutDaysTakesASavedPoint() {
        RouteActivity routes = openRoutes();
        routes.findViewById(R.id.route_map_circle).performClick();
        AllPointsMapActivity allPoints = openList(AllPointsMapActivity.class, shadowOf(routes).getNextStartedActivity());
        // With no days, a saved point coming back as SAVE_POINT_IN_ROUTE with null data leaves the
        // tip layout showing.
        allPoints.onActivityResult(allPoints.SAVE_POINT_IN_ROUTE, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, allPoints.findViewById(R.id.map_listview_tip_layout).getVisibility());
    }

    @Test
    public void daysArePlannedWithFavouritesAndAttractionsReorderedAndThinned() throws Exception {
        FavoritesTest.signIn("u2");
        // The favourite is stored before the routes screen opens, so the favourites picker lists
        // it.
        FavoritesTest.addFavourite(context, "1002");
        RouteActivity routes = openRoutes();
        createDays(routes, 2);
        ListView days = routes.findViewById(R.id.route_listview);
        assertEquals("[Day 1, Day 2]", texts(days, R.id.route_item_name).toString());

        days.performItemClick(row(days, 0), 0, 0);
        Intent open = shadowOf(routes).getNextStartedActivity();
        // The day's map is started with a title and a url extra, and the url is later checked
        // against the mapId of the distance service.
        assertEquals("Day 1", open.getStringExtra("title"));
        RouteMapActivity routeMap = openList(RouteMapActivity.class, open);

        FavoriteRouteMapActivity favourites = openList(FavoriteRouteMapActivity.class, chooseToAdd(routeMap, 0));
        // Tapping the favourite adds it to Day 1, and its add label then names the day.
        row(list(favourites), 0).performClick();
        assertEquals("DAY 1", ((TextView) row(list(favourites), 0).findViewById(R.id.favorite_route_adapter_add)).getText().toString());

        Intent landmarks = chooseToAdd(routeMap, 1);
        assertEquals("1", landmarks.getStringExtra("type_id"));
        AttractionsRouteMapActivity attractions = openList(AttractionsRouteMapActivity.class, landmarks);
        ListView catalogue = list(attractions);
        for (int i = 0; i < catalogue.getAdapter().getCount(); i++) {
            View row = row(catalogue, i);
            String name = ((TextView) row.findViewById(R.id.favorite_route_adapter_title)).getText().toString();
            // The bridge is the favourite added above, so picking it again only brings up the
            // already-added alert.
            if (name.equals("Charles Bridge")) {
                row.performClick();
                assertEquals(context.getString(R.string.point_already_added_to_route),
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            } else if (name.equals("Prague Castle")) {
                row.performClick();
            }
        }

        // onResume starts the services again. The loop drains every started service and keeps the
        // last one that carries a mapId, which is the distance calculation.
        routeMap.onResume();
        Intent calc = null;
        for (Intent started; (started = shadowOf(routeMap).getNextStartedService()) != null; ) {
            if (started.hasExtra("mapId")) calc = started;
        }
        assertEquals(open.getStringExtra("url"), calc.getStringExtra("mapId"));
        // handleIntent runs the service synchronously, so the points have their distances before
        // the list is read.
        Robolectric.buildIntentService(CalcRouteService.class, calc).create().handleIntent();
        idle();
        ListView points = list(routeMap);
        assertEquals("[Charles Bridge, Prague Castle]", texts(points, R.id.route_day_name).toString());
        assertEquals(View.GONE, routeMap.findViewById(R.id.map_listview_tip_layout).getVisibility());

        // The up arrow on the second row swaps it with the first; the looper is idled a full
        // second so that tasks posted with a delay also run.
        row(points, 1).findViewById(R.id.route_day_order_up).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[Prague Castle, Charles Bridge]", texts(points, R.id.route_day_name).toString());
        deleteFirst(points);
        idle();
        assertEquals("[Charles Bridge]", texts(points, R.id.route_day_name).toString());
        // The order column counts from 1, and it is renumbered after the delete.
        assertEquals("[1]", texts(points, R.id.route_day_order).toString());
    }

    @Test
    public void aDeletedDaysPointCanJoinAnotherDay() throws Exception {
        FavoritesTest.signIn("u4");
        RouteActivity routes = openRoutes();
        createDays(routes, 2);
        ListView days = routes.findViewById(R.id.route_listview);
        // Day 2 is opened only to read its url. Its point is saved directly under that id, then
        // the day is deleted with a long press and confirmed.
        days.performItemClick(row(days, 1), 1, 0);
        new RoutePointSaveHelper(context).savePointByServerId("1001", shadowOf(routes).getNextStartedActivity().getStringExtra("url"));
        days.getOnItemLongClickListener().onItemLongClick(days, row(days, 1), 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[Day 1]", texts(days, R.id.route_item_name).toString());

        days.performItemClick(row(days, 0), 0, 0);
        RouteMapActivity routeMap = openList(RouteMapActivity.class, shadowOf(routes).getNextStartedActivity());
        ListView catalogue = list(openList(AttractionsRouteMapActivity.class, chooseToAdd(routeMap, 1)));
        // The castle is the point the deleted day held, so adding it to Day 1 succeeding shows
        // that the delete freed it.
        int castle = texts(catalogue, R.id.favorite_route_adapter_title).indexOf("Prague Castle");
        row(catalogue, castle).performClick();
        assertEquals("DAY 1", ((TextView) row(catalogue, castle).findViewById(R.id.favorite_route_adapter_add)).getText().toString());
    }

    @Test
    public void readyMadeRouteReplacesTheLocalRoutesAfterAConfirmation() throws Exception {
        FavoritesTest.signIn("u3");
        // A day with app_id "7" stands for another region, and it is inserted before the routes
        // screen opens so its point can be checked afterwards.
        RouteTable table = new RouteTable(context);
        ContentValues otherRegion = new ContentValues();
        otherRegion.put("name", "Day 1");
        otherRegion.put("app_id", "7");
        String otherDay = String.valueOf(table.insert(otherRegion));
        table.closeDatabase();
        new RoutePointSaveHelper(context).savePointByServerId("1001", otherDay);
        RouteActivity routes = openRoutes();
        createDays(routes, 1);
        shadowOf(routes).clickMenuItem(R.id.route_download);
        DownloadRouteActivity download = Robolectric.buildActivity(DownloadRouteActivity.class,
                shadowOf(routes).getNextStartedActivity()).setup().get();
        ListView offers = download.findViewById(R.id.route_download_list);
        // The offers are loaded in the background, so the wait lasts until the list has an
        // adapter.
        SampleRegion.waitFor(() -> offers.getAdapter() != null);
        View offer = row(offers, 0);
        assertEquals("Prague in two days", ((TextView) offer.findViewById(R.id.route_download_item_title)).getText().toString());
        offer.findViewById(R.id.route_download_item_open).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.your_route_will_deleted), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the replacement finishes the download screen.
        assertTrue(download.isFinishing());

        // The routes screen rereads its days only on resume.
        routes.onResume();
        idle();
        ListView days = routes.findViewById(R.id.route_listview);
        assertEquals("[Day 1, Day 2]", texts(days, R.id.route_item_name).toString());
        days.performItemClick(row(days, 1), 1, 0);
        String dayTwo = shadowOf(routes).getNextStartedActivity().getStringExtra("url");
        RoutePointsTable points = new RoutePointsTable(context);
        SparseArray<HashMap<String, String>> rows = points.select(new String[]{"name"}, "map_id=?", new String[]{dayTwo}, "my_order");
        // the other region's day keeps its point
        assertEquals(1, points.select(new String[]{"id"}, "map_id=?", new String[]{otherDay}).size());
        points.closeDatabase();
        // The downloaded second day holds three points, in order, starting with Old Town Square.
        assertEquals(3, rows.size());
        assertEquals("Old Town Square", rows.get(0).get("name"));
        table = new RouteTable(context);
        // the two days and the other region's
        assertEquals(3, table.select(new String[]{"id"}).size());
        table.closeDatabase();
    }

    private static double total(ListView points) {
        double total = 0;
        for (String leg : texts(points, R.id.route_day_distance)) {
            // Legs are shown like "912,4 m.", which becomes 912.4; the empty last leg counts as 0.
            total += leg.isEmpty() ? 0 : Double.parseDouble(leg.replace(" m.", "").replace(',', '.'));
        }
        return total;
    }

    /** The route map of a day with these points, in this order, opening at the given tab. */
    private Intent dayOf(String mapTrigger, String... serverIds) {
        RouteTable table = new RouteTable(context);
        ContentValues day = new ContentValues();
        day.put("name", "Day 1");
        String routeId = String.valueOf(table.insert(day));
        table.closeDatabase();
        for (String serverId : serverIds) {
            new RoutePointSaveHelper(context).savePointByServerId(serverId, routeId);
        }
        return new Intent(context, RouteMapActivity.class)
                .putExtra("url", routeId).putExtra("title", "Day 1").putExtra("map_trigger", mapTrigger);
    }

    @Test
    public void routeMapCountsItsLegsOnTheGraphAndOptimisesTheOrder() throws Exception {
        DirectionsTest.installOfflineMap(context);
        AppDriver driver = new AppDriver();
        // from the bridge west to the castle, then back east over the bridge to the square and the museum
        RouteMapActivity routeMap = (RouteMapActivity) driver.start(dayOf("list", "1002", "1001", "1003", "1006"));
        ListView points = list(routeMap);
        List<String> legs = texts(points, R.id.route_day_distance);
        // The first leg is three or four digits of metres with an optional decimal part; the last
        // point shows no leg.
        assertTrue(legs.toString(), legs.get(0).matches("[0-9]{3,4}([.,][0-9]+)? m\\."));
        assertEquals("", legs.get(3));
        double before = total(points);
        // getAllDistance is the legs' total in kilometres with at most two decimals, e.g. 3456.7 m
        // gives "3.46" in a locale using a point.
        assertEquals(new DecimalFormat("#.##").format(before / 1000), routeMap.getAllDistance());

        shadowOf(routeMap).clickMenuItem(R.id.route_map_optimise);
        driver.idle();
        List<String> order = texts(points, R.id.route_day_name);
        assertTrue(order.toString(), order.toString().equals("[Prague Castle, Charles Bridge, Old Town Square, National Museum]")
                || order.toString().equals("[National Museum, Old Town Square, Charles Bridge, Prague Castle]"));
        assertTrue(total(points) + " < " + before, total(points) < before);
        deleteFirst(points);
        driver.idle();
        // Deleting the first point keeps the rest in their optimised order, renumbered 1 to 3.
        assertEquals(order.subList(1, 4).toString(), texts(points, R.id.route_day_name).toString());
        assertEquals("[1, 2, 3]", texts(points, R.id.route_day_order).toString());
    }

    /**
     * The bridge marker is found by its seeded latitude, and null is returned until the map shows
     * a visible marker there.
     */
    private static Marker bridge(GoogleMap google) {
        for (Marker marker : google.getMarkers()) {
            if (marker.isVisible() && marker.getPosition().latitude == 50.0865) return marker;
        }
        return null;
    }

    @Test
    public void aPointsWindowOnTheRouteMapDeletesThatPointAfterItsMoveIsApplied() throws Exception {
        AppDriver driver = new AppDriver();
        // The map tab is opened first, so the point's window is reached through its marker rather
        // than through the list.
        RouteMapActivity routeMap = (RouteMapActivity) driver.start(dayOf("online_map", "1002", "1001", "1003"));
        GoogleMap google = OnlineMapTest.googleMap(routeMap);
        SampleRegion.waitFor(() -> bridge(google) != null);
        // the bridge, first of the day, is moved one down with its window's arrow and applied
        bridge(google).performClick();
        idle();
        // The arrow and apply views belong to the window shown for the clicked marker.
        routeMap.findViewById(R.id.route_day_order_down).performClick();
        routeMap.findViewById(R.id.route_day_apply).performClick();
        // then deleted from the same window
        routeMap.findViewById(R.id.route_day_order_main).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.idle();
        routeMap.findViewById(R.id.map_switch_to_list).performClick();
        idle();
        // The bridge was moved below the castle and then deleted, which leaves the other two
        // points in their seeded order.
        assertEquals("[Prague Castle, Old Town Square]", texts(list(routeMap), R.id.route_day_name).toString());
    }

    @Test
    public void withoutTheOfflineMapOptimiseKeepsTheOrder() throws Exception {
        Intent open = dayOf("list", "1002", "1001", "1003");
        AppDriver driver = new AppDriver();
        RouteMapActivity routeMap = (RouteMapActivity) driver.start(open);
        List<String> order = texts(list(routeMap), R.id.route_day_name);
        shadowOf(routeMap).clickMenuItem(R.id.route_map_optimise);
        driver.idle();
        assertEquals(order, texts(list(routeMap), R.id.route_day_name));
        assertEquals(order, texts(list(driver.start(open)), R.id.route_day_name));
    }
}
