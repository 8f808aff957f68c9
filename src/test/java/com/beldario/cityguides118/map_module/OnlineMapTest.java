/*
 * Robolectric tests of the online map, the list and sort tab, the text filter, search, and the
 * card for another guide, run against a local content server and the sample region. openMap grants
 * fine location, sets a GPS fix and opens the map through the driver, then waits until all nine
 * points show as visible markers. Most assertions read the GoogleMap instance inside the map
 * fragment, which googleMap() reads with reflection, and count visible markers instead of all
 * markers.
 */
package com.beldario.cityguides118.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.beldario.cityguides118.AppDriver;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.activities.AttractionsActivity;
import com.beldario.cityguides118.activities.SearchInOneActivity;
import com.beldario.cityguides118.binder_module.BinderService;
import com.beldario.mapbinder.MyPreferencesManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.beldario.cityguides118.map_module.contact_page.NormalContactPageActivity;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class OnlineMapTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void installRegion() throws Exception {
        server = ContentServer.start();
        SampleRegion.install(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public static GoogleMap googleMap(SuperMapActivity activity) throws Exception {
        // The fragment keeps its GoogleMap in a private field named map, so the test opens the
        // field and reads it.
        Field map = MyMapFragment.class.getDeclaredField("map");
        map.setAccessible(true);
        // Can return null before the map is ready, which is why several waits check for null
        // first.
        return (GoogleMap) map.get(activity.myMapFragment);
    }

    /**
     * Writes the query into the search field and returns the results list, which the caller's
     * assertions read.
     */
    private static ListView typeQuery(Activity search, String query) {
        ((EditText) search.findViewById(R.id.search_in_one_query)).setText(query);
        return search.findViewById(R.id.search_in_one_list);
    }

    /**
     * Counts only visible markers, since filtered points stay on the map but are hidden.
     */
    private static int shownMarkers(GoogleMap map) {
        int shown = 0;
        for (Marker marker : map.getMarkers()) {
            shown += marker.isVisible() ? 1 : 0;
        }
        return shown;
    }

    private static String names(ListView list, int count) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Items are MarkersSorted rows, so the name comes from each row's record, joined with
            // ", " for the first count rows.
            names.append(i == 0 ? "" : ", ").append(((MarkersSorted) list.getAdapter().getItem(i)).item.get("name"));
        }
        return names.toString();
    }

    private OfflineMapActivity openMap(AppDriver driver, Location fix) throws Exception {
        // The permission, provider and last known fix are all set before the activity starts, so
        // the map can read the location when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        final OfflineMapActivity map = (OfflineMapActivity) driver.start(new Intent(context, OfflineMapActivity.class)
                .putExtra("map_trigger", "online_map"));
        // The region has nine points, and the map counts as ready only when all nine are visible.
        SampleRegion.waitFor(() -> shownMarkers(googleMap(map)) == 9);
        return map;
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void theOnlineMapShowsThePointsAMarkerTapOpensItsWindowAndMyLocationCentres() throws Exception {
        // the map type and traffic chosen in Settings
        new MyPreferencesManager(context).saveIntPreferences("map_type_online", 2);
        new MyPreferencesManager(context).saveIntPreferences("map_is_traffic_on", 1);
        final OfflineMapActivity map = openMap(new AppDriver(), fix(50.0800, 14.4200));
        GoogleMap google = googleMap(map);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, google.getMapType());
        assertTrue(google.isTrafficEnabled());
        Marker castle = null;
        for (Marker marker : google.getMarkers()) {
            // Finds the castle by its exact latitude; if several markers matched, the last one
            // would be kept.
            castle = marker.getPosition().latitude == 50.0911 ? marker : castle;
        }
        castle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final View window = map.infoWindowHelper.infoWindow;
        assertTrue(window.isShown());
        assertEquals("Prague Castle", ((TextView) window.findViewById(R.id.map_list_title)).getText().toString());
        assertEquals("Landmarks", ((TextView) window.findViewById(R.id.map_list_type)).getText().toString());
        // With no address known, the address line shows the point's coordinates.
        assertEquals("50.0911, 14.4016", ((TextView) window.findViewById(R.id.map_list_address)).getText().toString());
        SampleRegion.waitFor(() -> ((ImageView) window.findViewById(R.id.map_list_icon)).getDrawable() != null);

        // Tapping the window opens the point page, and that page has to carry the point's server
        // id and map id.
        window.findViewById(R.id.map_list_item_layout).performClick();
        Intent page = shadowOf(map).getNextStartedActivity();
        assertEquals(NormalContactPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1001", page.getStringExtra("server_id"));
        assertEquals("1", page.getStringExtra("map_id"));

        // A tap on empty map closes the info window.
        google.performMapClick(new LatLng(50.0, 14.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(window.isShown());

        // The second small circle centres the camera on the GPS fix at zoom 12.
        map.smallCircleSecond.performClick();
        CameraPosition camera = google.getCameraPosition();
        assertEquals(50.0800, camera.target.latitude, 1e-6);
        assertEquals(14.4200, camera.target.longitude, 1e-6);
        assertEquals(12, camera.zoom, 0);
    }

    @Test
    public void theNewInfoWindowShowsAPointWithAServerIdAndItsTapOpensThePointPage() throws Exception {
        final OfflineMapActivity map = openMap(new AppDriver(), fix(50.0800, 14.4200));
        HashMap<String, String> castle = null;
        for (int i = 0; i < map.data.size(); i++) {
            // Picks the castle's record out of the activity's own data by server id 1001.
            castle = "1001".equals(map.data.valueAt(i).get("server_id")) ? map.data.valueAt(i) : castle;
        }
        // The window is shown directly and added as the last child of mapMain, which the next line
        // reads.
        new NewInfoWindow(map, map.mapMain).showInfoWindow(castle, "118", null);
        View window = map.mapMain.getChildAt(map.mapMain.getChildCount() - 1);
        assertEquals("Prague Castle", ((TextView) window.findViewById(R.id.map_list_title)).getText().toString());
        assertEquals(View.VISIBLE, window.findViewById(R.id.infowindow_control).getVisibility());
        window.findViewById(R.id.map_list_item_layout).performClick();
        assertEquals("1001", shadowOf(map).getNextStartedActivity().getStringExtra("server_id"));
    }

    @Test
    public void panningToAPlaceWithoutPointsAndBackShowsEachPointOnce() throws Exception {
        final OfflineMapActivity map = openMap(new AppDriver(), fix(50.0800, 14.4200));
        final GoogleMap google = googleMap(map);
        CameraPosition city = google.getCameraPosition();
        // the region's north-east corner, far from its points
        google.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50.14, 14.54), 15));
        // The corner is away from every point, so no marker is visible there.
        SampleRegion.waitFor(() -> shownMarkers(google) == 0);

        google.moveCamera(CameraUpdateFactory.newLatLngZoom(city.target, city.zoom));
        SampleRegion.waitFor(() -> shownMarkers(google) == 9);
        // The extra second of idling lets delayed redraws run, and the count still being 9 shows
        // no point was added twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(9, shownMarkers(google));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp") // a phone tall enough that a new map's first view holds the city
    public void theListSortsByRatingDistanceAndNameAndTheTextFilterNarrowsListAndMap() throws Exception {
        final OfflineMapActivity map = openMap(new AppDriver(), fix(50.0790, 14.4300));
        // Holds the first map instance, so the test can later tell it apart from the map made when
        // switching back.
        final GoogleMap before = googleMap(map);
        map.findViewById(R.id.map_switch_to_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = map.lv;
        assertEquals(9, list.getAdapter().getCount());
        Menu menu = shadowOf(map).getOptionsMenu();
        assertTrue(menu.findItem(R.id.map_favorite_list_action_bar_sort_by_rating).isVisible());

        // Each sort item reorders the list, and the first few names are enough to show the order.
        shadowOf(map).clickMenuItem(R.id.map_favorite_list_action_bar_sort_by_rating);
        assertEquals("Prague Castle, Charles Bridge, Old Town Square, St. Vitus Cathedral, National Museum",
                names(list, 5));
        shadowOf(map).clickMenuItem(R.id.map_favorite_list_action_bar_sort_by_distance);
        assertEquals("National Museum, Church of Our Lady before Týn", names(list, 2));
        shadowOf(map).clickMenuItem(R.id.map_favorite_list_action_bar_sort_by_name);
        assertEquals("Charles Bridge, Church of Our Lady before Týn, Jewish Museum", names(list, 3));

        shadowOf(map).clickMenuItem(R.id.map_favorite_list_action_bar_search);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("museum");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Jewish Museum, National Museum", names(list, list.getAdapter().getCount()));
        // The filter text is shown in the query bar, which later clears the filter when tapped.
        assertEquals("museum", map.textQueryTv.getText().toString());
        // the list tab's filter has reached the map fragment before the map tab shows
        SampleRegion.waitFor(() -> shownMarkers(before) == 2);

        map.findViewById(R.id.map_switch_to_map).performClick();
        // Switching back builds a new GoogleMap, and that new map has to keep the filter too.
        SampleRegion.waitFor(() -> googleMap(map) != null && googleMap(map) != before && shownMarkers(googleMap(map)) == 2);
        final GoogleMap google = googleMap(map);
        // Tapping the query bar clears the filter: all nine markers show again and the bar hides.
        map.textQueryLayout.performClick();
        SampleRegion.waitFor(() -> shownMarkers(google) == 9);
        assertFalse(map.textQueryLayout.isShown());
    }

    @Test
    public void offlineTheAttractionsMapStillPlacesItsPoints() throws Exception {
        // no network, and no photo of a point kept on the device
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final SuperMapActivity map = (SuperMapActivity) new AppDriver().start(new Intent(context, AttractionsActivity.class));
        map.findViewById(R.id.map_switch_to_map).performClick();
        SampleRegion.waitFor(() -> googleMap(map) != null && shownMarkers(googleMap(map)) == 9);
    }

    @Test
    public void searchFindsAPointByPartOfItsNameAndTheMapCentresOnIt() throws Exception {
        AppDriver driver = new AppDriver();
        Activity search = driver.start(new Intent(context, SearchInOneActivity.class));
        // Blank and non-matching queries both give an empty list.
        assertEquals(0, typeQuery(search, "  ").getAdapter().getCount());
        assertEquals(0, typeQuery(search, "zzz").getAdapter().getCount());
        ListView found = typeQuery(search, "museum");
        assertEquals(2, found.getAdapter().getCount());
        found = typeQuery(search, "bridge");
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(found).performItemClick(0);
        SuperMapActivity map = (SuperMapActivity) driver.idle();
        // Choosing a result finishes the search screen and opens the map centred on the point at
        // zoom 17.
        assertTrue(search.isFinishing());
        assertEquals(OfflineMapActivity.class, map.getClass());
        CameraPosition camera = googleMap(map).getCameraPosition();
        assertEquals(50.0865, camera.target.latitude, 1e-6);
        assertEquals(14.4114, camera.target.longitude, 1e-6);
        assertEquals(17, camera.zoom, 0);

        // a caller waiting for a result (the route planner, the map's request 133) gets the point
        Activity forResult = Robolectric.buildActivity(SearchInOneActivity.class).setup().get();
        // Setting a calling activity makes the search return a result instead of opening the map.
        shadowOf(forResult).setCallingActivity(new ComponentName(context, OfflineMapActivity.class));
        shadowOf(typeQuery(forResult, "Castle")).performItemClick(0);
        Intent result = shadowOf(forResult).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(forResult).getResultCode());
        assertEquals("1001", result.getStringExtra("search_server_id"));
        assertEquals("Prague Castle", result.getStringExtra("name"));
        // The result carries the point's server id, name and coordinates, which a caller needs to
        // place it.
        assertEquals(50.0911, result.getDoubleExtra("latitude", 0), 1e-6);
    }

    @Test
    public void movingOutsideTheRegionShowsTheOtherGuidesCardWhichOpensItsStorePage() throws Exception {
        AppDriver driver = new AppDriver();
        context.startService(new Intent(context, BinderService.class));
        driver.idle();
        // The other guides' data is written to relations.json, and the test waits for the file
        // before opening the map.
        SampleRegion.waitFor(() -> new File(context.getFilesDir(), "relations.json").exists());
        final OfflineMapActivity map = openMap(driver, fix(50.0800, 14.4200));
        final FrameLayout card = map.myMapFragment.relationContainer;

        // Vienna lies outside the region, so moving there makes the map show the card for the
        // guide that covers it.
        googleMap(map).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.21, 16.37), 12));
        SampleRegion.waitFor(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("Vienna", ((TextView) card.findViewById(R.id.offline_map_relation_name)).getText().toString());
        // the card shows below the bars, not under them
        shadowOf(Looper.getMainLooper()).idle();
        int[] cardAt = new int[2], switcherAt = new int[2];
        card.getLocationOnScreen(cardAt);
        View switcher = map.findViewById(R.id.map_switcher_layout);
        switcher.getLocationOnScreen(switcherAt);
        // The card's top has to be at or below the bottom edge of the switcher bar, so the bar
        // does not cover it.
        assertTrue(cardAt[1] >= switcherAt[1] + switcher.getHeight());
        card.findViewById(R.id.offline_map_relation_button).performClick();
        // The card's button opens the store page of the other guide, identified by its package id.
        assertEquals("market://details?id=com.beldario.cityguides7",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
