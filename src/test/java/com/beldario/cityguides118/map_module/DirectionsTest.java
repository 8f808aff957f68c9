/*
 * Drives the route planner of OfflineMapActivity under Robolectric against a ContentServer and the
 * installed sample region. Helpers open the planner from an intent, fill its start and end through
 * the chooser list and stubbed activity results, tap Go and read the routing chip. Each test
 * starts the server and installs the region in installRegion, and stopServer stops it afterwards.
 * The routing tests also unpack the offline map archive and set a last known GPS position before
 * any screen is built, because the route is measured from that position. The last test checks the
 * address reply parser on its own.
 */
package com.beldario.cityguides118.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.activities.MainActivity;
import com.beldario.cityguides118.activities.SearchInOneActivity;
import com.beldario.cityguides118.fragments.GetDirectionFragment;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.network.address_search.YandexResultParser;
import com.beldario.mapbinder.MyPreferencesManager;
import com.graphhopper.util.PointList;

import contentserver.ContentServer;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.io.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.mapsforge.core.model.LatLong;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class DirectionsTest {

    /**
     * The Robolectric application, used by the helpers for preferences, system services and string
     * lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void installRegion() throws Exception {
        // Each test gets its own server instance: it is started here before the region install and
        // stopped in stopServer.
        server = ContentServer.start();
        SampleRegion.install(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The region's offline map archive (main JSON "offlineMap") unpacked into the work folder, as
     * the offline map download leaves it: the map and the foot and car graphs.
     */
    public static void installOfflineMap(Context context) throws Exception {
        // The archive URL is read from the offline_map_url preference, so this must run after the
        // region install has stored it.
        MyPreferencesManager preferences = new MyPreferencesManager(context);
        // The call is synchronous and the whole archive is held in memory before unpacking.
        byte[] zip = new OkHttpClient().newCall(new Request.Builder()
                .url(preferences.loadStringPreferences("offline_map_url")).build()).execute().body().bytes();
        // Entry names are used as paths relative to this folder, so the archive's layout is kept
        // on disk.
        File folder = new File(new Helper(context).getZenrafenFolder());
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Each getNextEntry call positions the stream at that entry's data; the loop ends when
            // it returns null.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // copyInputStreamToFile closes the stream it is given and creates missing
                    // parent folders. The wrapper stops that close from reaching the
                    // ZipInputStream, which would otherwise end the loop after the first file.
                    FileUtils.copyInputStreamToFile(new NonClosing(in), file);
                }
            }
        }
    }

    /**
     * Passes reads through to the shared zip stream but ignores close, so one entry's copy cannot
     * close the stream. The real stream is closed by the try-with-resources block in
     * installOfflineMap.
     */
    private static class NonClosing extends FilterInputStream {
        NonClosing(InputStream in) {
            super(in);
        }

        @Override
        public void close() {
        }
    }

    /** My position on the sample city's street grid. */
    private void giveLocation(double latitude, double longitude) {
        // Grants fine location, enables the GPS provider and stores the fix as its last known
        // location, so the map can read it without any update being delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The city map as the main menu's "Get directions" card opens it. */
    private OfflineMapActivity openPlanner() throws Exception {
        Intent intent = new Intent(context, OfflineMapActivity.class);
        // The two extras the main menu's card sends: the offline map trigger and a request to open
        // the planner at once.
        intent.putExtra("map_trigger", "offline_map");
        intent.putExtra("open_directions", true);
        return openPlanner(intent);
    }

    private OfflineMapActivity openPlanner(Intent intent) throws Exception {
        // setup runs the activity through create, start and resume. The helpers below dereference
        // panel(...).getView(), so opening waits until the fragment and its view both exist.
        OfflineMapActivity activity = Robolectric.buildActivity(OfflineMapActivity.class, intent).setup().get();
        SampleRegion.waitFor(() -> panel(activity) != null && panel(activity).getView() != null);
        return activity;
    }

    /**
     * Returns the first GetDirectionFragment attached, or null. The tests read null as "the
     * planner panel is closed".
     */
    private static GetDirectionFragment panel(Activity activity) {
        for (Object fragment : ((OfflineMapActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GetDirectionFragment) return (GetDirectionFragment) fragment;
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((Button) panel(activity).getView().findViewById(id)).getText().toString();
    }

    /** Taps the button, then the chooser row (0 my location, 1 search, 2 favourites). */
    private static void choose(Activity activity, int button, int row) throws Exception {
        // The button opens the chooser list; the wait for exactly three rows keeps the row indexes
        // 0 to 2 valid before one is tapped.
        panel(activity).getView().findViewById(button).performClick();
        RecyclerView rows = panel(activity).getView().findViewById(R.id.get_directions_drawer_rv);
        SampleRegion.waitFor(() -> rows.getChildCount() == 3);
        View child = rows.getChildAt(row);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and then an up event, both at time 0, one pixel inside the row's top-left
            // corner, so the RecyclerView's hit test lands on that child. For example, row 2 picks
            // favourites.
            rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, child.getLeft() + 1, child.getTop() + 1, 0));
        }
    }

    /** Go, then the route's text in the routing chip once it is drawn. */
    private static String generate(OfflineMapActivity activity) throws Exception {
        // The chip is cleared first so the wait can only be met by the new route's text, not the
        // previous one.
        activity.routingSize.setText("");
        activity.findViewById(R.id.get_directions_drawer_generate).performClick();
        // Both conditions are required: the route text appears, and the panel has closed after Go.
        SampleRegion.waitFor(() -> activity.routingSize.getText().length() > 0 && panel(activity) == null);
        return activity.routingSize.getText().toString();
    }

    private static LatLong routeStart(OfflineMapActivity activity) {
        // The first point of the best path in the first routing response, which the tests compare
        // with the chosen start.
        PointList points = activity.mapOsmForgeFragment.myResponseList.get(0).getBest().getPoints();
        return new LatLong(points.getLat(0), points.getLon(0));
    }

    private static void answer(Activity activity, Class<?> expected, Intent data) {
        // Takes the next activity started for result, checks that it targets the expected screen,
        // then delivers RESULT_OK with data as that screen's answer. It must follow the choose
        // call that started it.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), asked.getComponent().getClassName());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, data);
    }

    @Test
    public void plannerTakesASearchedPointAndAFavouriteSwapsAndKeepsThePlan() throws Exception {
        OfflineMapActivity activity = openPlanner();
        // A freshly opened planner starts from my location and has no end.
        assertEquals(context.getString(R.string.route_input_my_location), text(activity, R.id.get_directions_drawer_from));

        // Go with no end: the end's chooser opens and the panel stays.
        activity.findViewById(R.id.get_directions_drawer_generate).performClick();
        SampleRegion.waitFor(() -> activity.findViewById(R.id.get_directions_drawer_black_fon).getVisibility() == View.VISIBLE);
        assertNotNull(panel(activity));
        activity.findViewById(R.id.get_directions_drawer_black_fon).performClick();

        choose(activity, R.id.get_directions_drawer_from, 1);
        // The search answer carries only the server id, and the planner shows the matching region
        // point's name.
        answer(activity, SearchInOneActivity.class, new Intent().putExtra("search_server_id", "1002"));
        assertEquals("Charles Bridge", text(activity, R.id.get_directions_drawer_from));

        choose(activity, R.id.get_directions_drawer_to, 2);
        // A favourite answer carries a name and coordinates, with no server id.
        answer(activity, FavoriteListActivity.class, new Intent().putExtra("name", "My hotel")
                .putExtra("latitude", 50.0875).putExtra("longitude", 14.4213));
        assertEquals("My hotel", text(activity, R.id.get_directions_drawer_to));

        // The change button swaps the start and end.
        activity.findViewById(R.id.get_directions_drawer_change).performClick();
        assertEquals("My hotel", text(activity, R.id.get_directions_drawer_from));
        assertEquals("Charles Bridge", text(activity, R.id.get_directions_drawer_to));

        // No graph installed: the panel closes and the map says it is not ready.
        activity.findViewById(R.id.get_directions_drawer_generate).performClick();
        // This test installs no offline map, so Go ends in this toast rather than a route.
        SampleRegion.waitFor(() -> "Map is not ready".equals(ShadowToast.getTextOfLatestToast()));
        SampleRegion.waitFor(() -> panel(activity) == null);

        // The planner opened again from a point's info window keeps the last plan.
        activity.openDirectionFragment(false);
        SampleRegion.waitFor(() -> panel(activity) != null && panel(activity).getView() != null);
        assertEquals("My hotel", text(activity, R.id.get_directions_drawer_from));
        assertEquals("Charles Bridge", text(activity, R.id.get_directions_drawer_to));
    }

    @Test
    public void getDirectionsCardRoutesByCarOrOnFootAndTheOtherWayOnTheOfflineMap() throws Exception {
        // The map and the position are both set before MainActivity is built, so the planner finds
        // them when it opens.
        installOfflineMap(context);
        giveLocation(50.0812, 14.3992);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // The menu is found by its content description. The list is filled on each check, and the
        // wait ends once it holds a view.
        SampleRegion.waitFor(() -> {
            main.getWindow().getDecorView().findViewsWithText(found, "map_menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return !found.isEmpty();
        });
        RecyclerView cards = found.get(0).findViewById(R.id.menu_recycler_view);
        // The card at adapter position 1 is the one tapped to get directions; it is tapped with a
        // down and an up touch, like the chooser rows.
        View directions = cards.getChildAt(1);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            cards.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, directions.getLeft() + 1, directions.getTop() + 1, 0));
        }
        // The planner is opened with exactly the intent the card started.
        OfflineMapActivity activity = openPlanner(shadowOf(main).getNextStartedActivity());

        choose(activity, R.id.get_directions_drawer_to, 2);
        answer(activity, FavoriteListActivity.class, new Intent().putExtra("name", "Old Town Square")
                .putExtra("latitude", 50.0875).putExtra("longitude", 14.4213));
        String byCar = generate(activity);
        // The default mode is by car. The chip must read like "3.25 km, 12 min": two decimals of
        // kilometres, then whole minutes.
        assertTrue(byCar, byCar.matches("\\d+\\.\\d\\d km, \\d+ min"));
        // One response, and at least one layer drawn over the base map layer.
        assertEquals(1, activity.mapOsmForgeFragment.myResponseList.size());
        assertTrue(activity.mapOsmForgeFragment.mapView.getLayerManager().getLayers().size() > 1);
        // The route starts at the GPS fix: 50.0812 lies within 0.001 of 50.081.
        assertEquals(50.081, routeStart(activity).latitude, 0.001);

        activity.openDirectionFragment(false);
        SampleRegion.waitFor(() -> panel(activity) != null && panel(activity).getView() != null);
        // The walk button switches the mode; the on-foot text is only required to differ from the
        // car text.
        activity.findViewById(R.id.get_directions_drawer_walk).performClick();
        String onFoot = generate(activity);
        assertTrue(onFoot, !onFoot.equals(byCar));

        activity.openDirectionFragment(false);
        SampleRegion.waitFor(() -> panel(activity) != null && panel(activity).getView() != null);
        // After the swap, the route must start at the favourite, so 50.0875 is expected within
        // 0.002.
        activity.findViewById(R.id.get_directions_drawer_change).performClick();
        generate(activity);
        assertEquals(50.0875, routeStart(activity).latitude, 0.002);
    }

    @Test
    public void infoWindowRoutePlansOnFootFromMyLocationToThePoint() throws Exception {
        installOfflineMap(context);
        giveLocation(50.0812, 14.3992);
        // Opened on the online map, so the final check shows that routing switched the trigger to
        // the offline map.
        Intent intent = new Intent(context, OfflineMapActivity.class).putExtra("map_trigger", "online_map");
        OfflineMapActivity activity = Robolectric.buildActivity(OfflineMapActivity.class, intent).setup().get();
        HashMap<String, String> castle = null;
        // Finds the row whose server_id is 1001; if none matches, castle stays null.
        for (int i = 0; i < activity.data.size(); i++) {
            if ("1001".equals(activity.data.get(i).get("server_id"))) castle = activity.data.get(i);
        }
        activity.showInfoWindow(castle, null, null);
        activity.findViewById(R.id.map_list_routing).performClick();
        // The routing button shows a dialog, and its first item is chosen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        SampleRegion.waitFor(() -> activity.routingSize.getText().length() > 0);
        assertEquals("offline_map", activity.mapTrigger);
        assertEquals(View.VISIBLE, activity.routingInfo.getVisibility());
        assertTrue(activity.routingSize.getText().toString().contains(" km"));
        // As in the card test, the route starts at the GPS fix rather than at the point.
        assertEquals(50.081, routeStart(activity).latitude, 0.001);
    }

    @Test
    public void addressReplyWhoseMemberHasNoAddressStillParses() {
        // A reply with one featureMember whose GeoObject has only a name; the parser must still
        // return one entry.
        String reply = "{\"response\":{\"GeoObjectCollection\":{\"featureMember\":["
                + "{\"GeoObject\":{\"name\":\"Karlův most\"}}]}}}";
        assertEquals(1, new YandexResultParser().parseYandexAddress(reply).size());
    }
}
