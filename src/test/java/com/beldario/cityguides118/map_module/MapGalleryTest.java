/*
 * Robolectric tests of the map gallery screen, each run against a local content server and a
 * sample region that setup installs and teardown stops. The tests check the gallery's pages,
 * language and restored position, the favourite star for guests and signed-in users, adding points
 * to the local route tables and the day route screens, the offline message, and the drawer's metro
 * image viewer. Most tests go through open(), which waits until the photos have loaded before the
 * test touches the gallery.
 */
package com.beldario.cityguides118.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.cityguides118.AppDriver;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.activities.MainActivity;
import com.beldario.cityguides118.database.RoutePointsTable;
import com.beldario.cityguides118.database.RouteTable;
import com.beldario.cityguides118.images.ImageActivity;
import com.beldario.cityguides118.map_module.route.RouteActivity;
import com.beldario.cityguides118.map_module.route.RouteMapActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapGalleryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Started fresh before every test and stopped after it, so each test sees only its own
     * recorded requests.
     */
    private ContentServer server;

    @Before
    public void installRegion() throws Exception {
        // The server has to be running before the region is installed and before any activity
        // loads pictures from it.
        server = ContentServer.start();
        SampleRegion.install(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The gallery as the main menu opens it, once its pictures arrived. */
    private ActivityController<MapGalleryActivity> open() throws Exception {
        // The activity is built from the same explicit intent the menu uses and taken through
        // create, start and resume by setup().
        ActivityController<MapGalleryActivity> controller =
                Robolectric.buildActivity(MapGalleryActivity.class, new Intent(context, MapGalleryActivity.class)).setup();
        // The page counter stays empty until the pictures arrive, so a non-empty counter is the
        // signal that the gallery has loaded.
        SampleRegion.waitFor(() -> text(controller.get(), R.id.gallery_pages_counter).length() > 0);
        return controller;
    }

    /**
     * Reads the displayed text of a TextView on the gallery, with the view looked up by id.
     */
    private static String text(MapGalleryActivity gallery, int id) {
        return ((TextView) gallery.findViewById(id)).getText().toString();
    }

    @Test
    public void galleryShowsTheRegionsPhotosWithNamesAndReopensOnTheLastPageSeen() throws Exception {
        ActivityController<MapGalleryActivity> controller = open();
        MapGalleryActivity gallery = controller.get();
        // The sample region has nine photos, so the first page reads as page 1 of 9.
        assertEquals("(1/9)", text(gallery, R.id.gallery_pages_counter));
        assertEquals("Prague Castle", text(gallery, R.id.gallery_page_name));
        // The first request to the content API names the device language, which is English here.
        assertEquals("en", server.requests("/api.php").get(0).query.get("lang"));

        ((ViewPager) gallery.findViewById(R.id.map_gallery_activity_pager)).setCurrentItem(2);
        // Page changes are delivered through the main looper, so it is drained before the counter
        // and name are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Item index 2 is the third page, so the counter reads 3/9.
        assertEquals("3/9", text(gallery, R.id.gallery_pages_counter));
        assertEquals("Old Town Square", text(gallery, R.id.gallery_page_name));
        // The gallery is taken through its full shutdown so that its saved page can be read back
        // when a new instance opens.
        controller.pause().stop().destroy();

        // A new gallery reopens on index 2, the page seen last, and not on the first photo.
        gallery = open().get();
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.map_gallery_activity_pager)).getCurrentItem());
        assertEquals("3/9", text(gallery, R.id.gallery_pages_counter));
        assertEquals("Old Town Square", text(gallery, R.id.gallery_page_name));

        // a language the region is not served in has no pictures
        Locale.setDefault(Locale.GERMAN);
        // The locale change is process-wide, so the finally block puts US back and later tests
        // still see English.
        try {
            Robolectric.buildActivity(MapGalleryActivity.class, new Intent(context, MapGalleryActivity.class)).setup();
            // The region is not served in German, so the only result is the toast, which is polled
            // for until it appears.
            SampleRegion.waitFor(() -> "No photos for this location".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void starTogglesTheFavouriteOfASignedInUserAndAsksOthersToSignIn() throws Exception {
        // No user is signed in yet, so the first star tap has to ask for sign-in instead of
        // writing a favourite.
        MapGalleryActivity gallery = open().get();
        gallery.findViewById(R.id.map_gallery_activity_favorite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppDriver.visibleTexts(gallery).contains("Sign in to your account."));

        // Builds a three-part token whose middle part carries subject u1, which is the user id in
        // every realtime path checked below.
        String claims = Base64.encodeToString("{\"sub\":\"u1\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("h." + claims + ".s", null));
        // A new gallery is opened so that the star is set up while the user is already signed in.
        gallery = open().get();
        ImageView star = gallery.findViewById(R.id.map_gallery_activity_favorite);
        star.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A favourite is a true value under the user, the region id 118 and the point's server id
        // 1001.
        assertEquals(true, SampleRegion.readRealtime("favorites/u1/118/attractions/1001"));
        assertEquals("Prague Castle", ((Map<?, ?>) SampleRegion.readRealtime("user-points/u1/118/attractions/1001")).get("name"));
        // The filled star drawable shows that the point is now a favourite.
        assertEquals(R.drawable.ic_star_white_36dp, shadowOf(star.getDrawable()).getCreatedFromResId());

        // A second tap removes the favourite: the realtime node becomes null and the outlined star
        // comes back.
        star.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SampleRegion.readRealtime("favorites/u1/118/attractions/1001"));
        assertEquals(R.drawable.ic_star_border_white_36dp, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addToRoutePutsThePointIntoTheFirstDayRouteOnce() throws Exception {
        MapGalleryActivity gallery = open().get();
        View addToRoute = gallery.findViewById(R.id.gallery_to_route);
        // Adding works without sign-in, and the toast names the point on the current page.
        addToRoute.performClick();
        assertEquals("The location Prague Castle has been added to your route successfully", ShadowToast.getTextOfLatestToast());
        ((ViewPager) gallery.findViewById(R.id.map_gallery_activity_pager)).setCurrentItem(1);
        // The first tap adds Charles Bridge and the second finds it already in the route, so the
        // latest toast is the duplicate message.
        addToRoute.performClick();
        addToRoute.performClick();
        assertEquals("The location Charles Bridge has already been added to your route", ShadowToast.getTextOfLatestToast());

        // Only one route exists for app 118, the automatically created user route named Day 1.
        SparseArray<HashMap<String, String>> routes = new RouteTable(context).select(new String[]{"id", "name", "type"},
                "app_id=?", new String[]{"118"});
        assertEquals(1, routes.size());
        assertEquals("Day 1", routes.get(0).get("name"));
        assertEquals("user", routes.get(0).get("type"));
        // Points are read ordered by my_order, so index 0 is the first point added and index 1 the
        // second.
        SparseArray<HashMap<String, String>> points = new RoutePointsTable(context).select(new String[]{"server_id",
                "name", "map_id", "route_id", "my_order", "latitude", "address"}, null, null, "my_order");
        assertEquals(2, points.size());
        HashMap<String, String> castle = points.get(0);
        assertEquals("1001", castle.get("server_id"));
        assertEquals("Prague Castle", castle.get("name"));
        // Both map_id and route_id of a point hold the id of the Day 1 route.
        assertEquals(routes.get(0).get("id"), castle.get("map_id"));
        assertEquals(routes.get(0).get("id"), castle.get("route_id"));
        assertEquals("0", castle.get("my_order"));
        // The latitude is stored as text and is compared after parsing, with a tolerance of 1e-9.
        assertEquals(50.0911, Double.parseDouble(castle.get("latitude")), 1e-9);
        assertEquals("Hradčany, 119 08 Praha 1", castle.get("address"));
        assertEquals("1002", points.get(1).get("server_id"));
        assertEquals("1", points.get(1).get("my_order"));
    }

    @Test
    public void aSignedInUsersAddToRouteGoesToADayThatDayRoutesLists() throws Exception {
        // With a signed-in user the added points have to reach the day list that the route screen
        // shows.
        FavoritesTest.signIn("u1");
        MapGalleryActivity gallery = open().get();
        View addToRoute = gallery.findViewById(R.id.gallery_to_route);
        addToRoute.performClick();
        ((ViewPager) gallery.findViewById(R.id.map_gallery_activity_pager)).setCurrentItem(1);
        // Two different pages are added, giving two points on one day.
        addToRoute.performClick();

        RouteActivity routes = Robolectric.buildActivity(RouteActivity.class).setup().get();
        // The route screen fills its list only after queued main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle();
        ListView days = routes.findViewById(R.id.route_listview);
        assertEquals(1, days.getAdapter().getCount());
        // Tapping the only day starts the day's map screen, and that screen is built from the
        // intent the route screen recorded.
        days.performItemClick(days.getAdapter().getView(0, null, days), 0, 0);
        RouteMapActivity day = Robolectric.buildActivity(RouteMapActivity.class, shadowOf(routes).getNextStartedActivity()).setup().get();
        // The day screen opens on its map, and the switch shows the list of points that the
        // assertions read.
        day.findViewById(R.id.map_switch_to_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView points = day.findViewById(R.id.map_listView);
        assertEquals(2, points.getAdapter().getCount());
        // The second row is the second point added, in the same order as the two clicks.
        assertEquals("Charles Bridge", ((TextView) points.getAdapter().getView(1, null, points)
                .findViewById(R.id.route_day_name)).getText().toString());
    }

    @Test
    public void offlineTheGallerySaysThereIsNoConnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the gallery is created.
        shadowOf(cm).setActiveNetworkInfo(null);
        MapGalleryActivity gallery = Robolectric.buildActivity(MapGalleryActivity.class).setup().get();
        assertTrue(AppDriver.visibleTexts(gallery).contains("No internet connection"));
    }

    @Test
    public void drawersMetroEntryShowsTheMetroImageInTheViewer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.main_left_menu);
        // the sample's fourth drawer row, "Metro map"
        menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 0);
        Intent metro = shadowOf(main).getNextStartedActivity();
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, metro).setup().get();
        ImageView image = viewer.findViewById(R.id.image_image);
        // The viewer is polled until it shows a drawable 256 pixels wide, which means the
        // downloaded image has been decoded and set.
        SampleRegion.waitFor(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 256);
        assertEquals(View.GONE, ((ProgressBar) viewer.findViewById(R.id.image_progress_bar)).getVisibility());
        assertEquals("Metro", viewer.getSupportActionBar().getTitle().toString());
        // Exactly one request for the metro file shows that the image was fetched once.
        assertEquals(1, server.requests("/files/imgfor/118/metro.png").size());
    }
}
