/*
 * Robolectric tests that drive AttractionsActivity from the main menu's things-to-do cards,
 * against the sample region that each test installs from a newly started content server. card()
 * builds a MainActivity, waits until the things-to-do recycler has more than two children, clicks
 * one and returns the intent that the click recorded; the tests then build AttractionsActivity
 * from it. They switch between list, online map and offline map, tap markers or rows, and assert
 * on the info window and contact page that follow. Background work delivers on the main looper, so
 * each step is followed by idling it or by SampleRegion.waitFor, and the map helpers reach the
 * GoogleMap through reflection.
 */
package com.beldario.cityguides118.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beldario.cityguides118.AppDriver;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.map_module.MyMapFragment;
import com.beldario.cityguides118.map_module.MyMarker;
import com.beldario.cityguides118.map_module.OfflineMapActivity;
import com.beldario.cityguides118.map_module.OfflineMapTest;
import com.beldario.cityguides118.map_module.contact_page.SimpleOnlineMapActivity;
import com.beldario.cityguides118.objects.Direction;
import com.beldario.cityguides118.objects.PicPoi;
import com.beldario.cityguides118.preferences.SettingsActivity;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.android.gms.maps.GoogleMap;

import contentserver.ContentServer;

import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.view.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttractionsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void installRegion() throws Exception {
        // The server has to run before install, which downloads the main JSON and the database
        // from it; @After stops it, so each test starts with a fresh server and a fresh install.
        server = ContentServer.start();
        SampleRegion.install(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The intent that the main menu's things-to-do card at position starts. */
    private Intent card(int position) throws Exception {
        // setup() takes the activity through create, start and resume, but the menu blocks and
        // their cards fill in later, so the lookup below runs inside waitFor.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout blocks = main.findViewById(R.id.main_buttons_container);
        RecyclerView[] cards = new RecyclerView[1];
        // The search runs again on each poll because blocks can be added or made visible after
        // setup; if several visible blocks carry the title, the last one wins.
        SampleRegion.waitFor(() -> {
            for (int i = 0; i < blocks.getChildCount(); i++) {
                Button title = blocks.getChildAt(i).findViewById(R.id.menu_recycler_title);
                if (title != null && blocks.getChildAt(i).getVisibility() == View.VISIBLE
                        && title.getText().toString().equals(main.getString(R.string.things_to_do))) {
                    cards[0] = blocks.getChildAt(i).findViewById(R.id.menu_recycler_view);
                }
            }
            // More than two children are required because the tests click positions 0 and 2.
            return cards[0] != null && cards[0].getChildCount() > 2;
        });
        // The click does not launch anything under Robolectric; the started intent is only
        // recorded, and getNextStartedActivity pops it, so a second call would not return it
        // again.
        cards[0].getChildAt(position).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void cardsShowTheirCategoriesOnMapAndListAndATapOpensThePage() throws Exception {
        // Card 0 lists all attractions: with the sample data the list view holds 9 places.
        AttractionsActivity all = Robolectric.buildActivity(AttractionsActivity.class, card(0)).setup().get();
        all.findViewById(R.id.map_switch_to_list).performClick();
        // Idling runs the work posted by the switch, so the list adapter exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, ((ListView) all.findViewById(R.id.map_listView)).getAdapter().getCount());

        // Card 2 is the "Sights" category; below, its map and its list both show the same 5
        // places.
        Intent sights = card(2);
        assertEquals("Sights", sights.getStringExtra("title"));
        AttractionsActivity activity = Robolectric.buildActivity(AttractionsActivity.class, sights).setup().get();
        activity.findViewById(R.id.map_switch_to_map).performClick();
        // Both parts of the condition are polled: the map field stays unset until the fragment has
        // its map, and only visible markers are counted.
        SampleRegion.waitFor(() -> map(activity) != null && shown(map(activity)).size() == 5);
        Marker marker = shown(map(activity)).get(0);
        // A marker click shows the info window, whose title is kept so it can be compared with the
        // contact page.
        marker.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout window = activity.findViewById(R.id.infowindow_fragment_other);
        String name = ((TextView) activity.findViewById(R.id.map_list_title)).getText().toString();
        // Tapping the window's first child opens the contact page and removes the window, which is
        // why the window lookup is then null.
        window.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name, ((TextView) activity.findViewById(R.id.contact_page_title)).getText().toString());
        assertEquals(null, activity.findViewById(R.id.infowindow_fragment_other));

        // Back closes the contact page and returns to the map.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.findViewById(R.id.contact_page_title));
        activity.findViewById(R.id.map_switch_to_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.map_listView);
        assertEquals(5, list.getAdapter().getCount());
        // getView with no convertView inflates a new row, and performClick on a view that is not
        // attached runs only that view's own listener, so the tap depends on the adapter setting a
        // listener on each row.
        View row = list.getAdapter().getView(1, null, list);
        String rowName = ((TextView) row.findViewById(R.id.place_adapter_item_title)).getText().toString();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rowName, ((TextView) activity.findViewById(R.id.contact_page_title)).getText().toString());
    }

    @Test
    public void topListCardOpensTheAttractionPageWithItsPhotosAndActions() throws Exception {
        // two categories: the main menu shows the top list instead of the category cards
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new Settings().getDbFileName(context, "118", "test"), null, 0);
        // With type_id 3 removed, two categories are left; per the comment above, card 2 then
        // opens the top attraction's page directly, so the contact page title can be read with no
        // map step.
        db.delete("map_list", "type_id=?", new String[]{"3"});
        db.close();
        // The credential's ID token has the shape header.claims.signature, with URL-safe Base64
        // claims whose "sub" is "u1", so the favourite toggle below runs with a signed-in user.
        String claims = Base64.encodeToString("{\"sub\":\"u1\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("h." + claims + ".s", null));
        AttractionsActivity activity = Robolectric.buildActivity(AttractionsActivity.class, card(2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Prague Castle", ((TextView) activity.findViewById(R.id.contact_page_title)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.contact_page_fragment_description)).getText().toString()
                .startsWith("The largest ancient castle"));
        assertEquals("Landmarks", ((TextView) activity.findViewById(R.id.contact_page_type)).getText().toString());

        View photo = activity.findViewById(R.id.contact_page_fragment_license_imageview);
        // The photo's click listener is attached only after the pictures load in the background,
        // so the test waits for it before clicking.
        SampleRegion.waitFor(() -> photo.hasOnClickListeners());
        photo.performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryPoiActivity.class.getName(), gallery.getComponent().getClassName());
        // The serialised extra is read back as an Object[], so each element is cast to PicPoi.
        Object[] pictures = (Object[]) gallery.getSerializableExtra("picPois");
        assertEquals("http://images.example/files/imgfor/118/1001_1.jpg", ((PicPoi) pictures[0]).getPicture_url());

        activity.findViewById(R.id.contact_page_fragment_share_container).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the name followed by the latitude and longitude in parentheses.
        assertEquals("Prague Castle (50.0911, 14.4016)", share.getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.contact_page_fragment_show_on_map).performClick();
        Intent onMap = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimpleOnlineMapActivity.class.getName(), onMap.getComponent().getClassName());
        assertEquals("1001", onMap.getStringExtra("server_id"));
        activity.findViewById(R.id.contact_page_fragment_direction).performClick();
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfflineMapActivity.class.getName(), directions.getComponent().getClassName());
        // Doubles are compared with a tolerance of 1e-9.
        assertEquals(50.0911, ((Direction) directions.getSerializableExtra("endDirection")).getLatitude(), 1e-9);

        ImageView star = activity.findViewById(R.id.contact_page_fragment_favorite);
        activity.findViewById(R.id.contact_page_fragment_favorite_container).performClick();
        // The favourite is saved in the background; the test waits until the star's drawable is
        // created from the filled-star resource.
        SampleRegion.waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_star_black_24dp);
    }

    @Test
    public void offlineMapsInfoWindowOffersNoRoutingAndATurnClosesIt() throws Exception {
        AppDriver driver = new AppDriver();
        // The settings screen's vector button is pressed and its work idled before the attractions
        // screen is built, so that choice is in place when the offline map is opened.
        SettingsActivity settings = (SettingsActivity) driver.start(new Intent(context, SettingsActivity.class));
        settings.findViewById(R.id.settings_vector_button).performClick();
        driver.idle();
        ActivityController<AttractionsActivity> screen = Robolectric.buildActivity(AttractionsActivity.class, card(2)).setup();
        AttractionsActivity activity = screen.get();
        activity.findViewById(R.id.map_switch_to_offline_map).performClick();
        // The mapsforge view and its markers both appear asynchronously after the switch, so both
        // are polled.
        SampleRegion.waitFor(() -> activity.mapOsmForgeFragment.mapView != null && OfflineMapTest.markers(activity).size() > 0);
        MapView mapView = activity.mapOsmForgeFragment.mapView;
        MyMarker pin = OfflineMapTest.markers(activity).get(0);
        // The projection turns the marker's LatLong into screen pixels; the tap point is then
        // moved down by the marker's vertical offset, as the gesture handler would pass it.
        Point xy = mapView.getMapViewProjection().toPixels(pin.getLatLong());
        // the tap as mapsforge's gesture handler passes it to the layer (see OfflineMapTest)
        pin.onTap(pin.getLatLong(), xy, new Point(xy.x, xy.y + pin.getVerticalOffset()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pin.getItem().get("name"), ((TextView) activity.findViewById(R.id.map_list_title)).getText().toString());
        // this screen draws no routes
        assertEquals(View.GONE, activity.findViewById(R.id.map_list_routing).getVisibility());

        // recreate() runs the activity through a configuration change; the info window must not
        // come back in the new instance.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, screen.get().findViewById(R.id.infowindow_fragment_other));
    }

    /**
     * Only visible markers count: the map can hold markers that are hidden.
     */
    private static List<Marker> shown(GoogleMap map) {
        List<Marker> shown = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.isVisible()) {
                shown.add(marker);
            }
        }
        return shown;
    }

    /**
     * myMapFragment is declared on SuperMapActivity, so the field is looked up on that class and
     * read from the activity; the result is whatever the fragment's private map field holds at the
     * time.
     */
    private static GoogleMap map(AttractionsActivity activity) throws Exception {
        Field fragment = com.beldario.cityguides118.map_module.SuperMapActivity.class.getDeclaredField("myMapFragment");
        fragment.setAccessible(true);
        Field map = MyMapFragment.class.getDeclaredField("map");
        map.setAccessible(true);
        return (GoogleMap) map.get(fragment.get(activity));
    }
}
