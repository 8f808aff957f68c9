/*
 * Drives the restaurants screen under Robolectric, with a local content server and the sample
 * region set up before each test. Each test reaches the screen from the main menu's restaurants
 * block, by its title button or by a card in its recycler, and builds RestActivity from the intent
 * the menu recorded. The tests then check the list, the map markers, search filtering, the venue
 * page with its tab pages and gallery, and that page through stop, restart and recreation. Small
 * helpers read state back out of views: row counts without list headers, texts of view trees and
 * tab pages, visible markers, and the map reached by reflection.
 */
package com.beldario.cityguides118.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.database.RestaurantsTable;
import com.beldario.cityguides118.fragments.MoreInfoFragment;
import com.beldario.cityguides118.fragments.TipsFragment;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.map_module.MyMapFragment;
import com.beldario.cityguides118.map_module.SuperMapActivity;
import com.beldario.cityguides118.objects.PicPoi;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RestActivityTest {

    /**
     * The Robolectric application, shared by the region install and by the database that one test
     * opens directly.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ContentServer server;

    /**
     * Runs before each test and keeps the started server so stopServer can stop it after the test.
     */
    @Before
    public void installRegion() throws Exception {
        server = ContentServer.start();
        SampleRegion.install(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The main menu's restaurants block. */
    private static View block(MainActivity main) throws Exception {
        LinearLayout blocks = main.findViewById(R.id.main_buttons_container);
        for (int i = 0; i < blocks.getChildCount(); i++) {
            Button title = blocks.getChildAt(i).findViewById(R.id.menu_recycler_title);
            if (title != null && title.getText().toString().equals("Restaurants")) {
                return blocks.getChildAt(i);
            }
        }
        return null;
    }

    /** The screen the main menu's restaurants opener starts. */
    private RestActivity openFromMenu() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        block(main).findViewById(R.id.menu_recycler_title).performClick();
        RestActivity activity = Robolectric.buildActivity(RestActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.map_switch_to_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView list(RestActivity activity) {
        return activity.findViewById(R.id.map_listView);
    }

    @Test
    public void menuShowsTheRestaurantsOnListAndMapAndACardOpensItsPage() throws Exception {
        RestActivity activity = openFromMenu();
        // the ad row, then the four restaurants
        assertEquals(5, list(activity).getAdapter().getCount() - list(activity).getHeaderViewsCount());
        activity.findViewById(R.id.map_switch_to_map).performClick();
        // map() is null until the fragment's map field is set, so the wait checks that before
        // counting visible markers.
        SampleRegion.waitFor(() -> map(activity) != null && shown(map(activity)).size() == 4);

        // A fresh main menu is built to reach the card recycler, and its five items are checked
        // against the list's count above.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cards = block(main).findViewById(R.id.menu_recycler_view);
        assertEquals(5, cards.getAdapter().getItemCount());
        // The second card, index 1, is tapped with a raw down then up event sent through the
        // recycler's dispatchTouchEvent. The point lies one pixel inside the card's top-left
        // corner, so the hit lands on that child.
        View best = cards.getChildAt(1);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            cards.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, best.getLeft() + 1, best.getTop() + 1, 0));
        }
        // The page built from the card's intent opens straight on the venue header, with its title
        // and score.
        RestActivity page = Robolectric.buildActivity(RestActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lokál Dlouhá", text(page, R.id.foursquare_adapter_title));
        assertEquals("8.9", text(page, R.id.foursquare_adapter_score));
    }

    @Test
    public void aRestaurantWithoutCoordinatesStillShowsInTheMenuBlock() throws Exception {
        // Opens the region's database with the file name Settings derives for guide "118".
        // Latitude and longitude of Café Louvre are set to SQL NULL.
        RestaurantsTable table = new RestaurantsTable(context, new Settings().getDbFileName(context, "118", "test"));
        ContentValues noPlace = new ContentValues();
        noPlace.putNull("latitude");
        noPlace.putNull("longitude");
        table.update(noPlace, "name=?", new String[]{"Café Louvre"});
        table.closeDatabase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cards = block(main).findViewById(R.id.menu_recycler_view);
        // Still five cards, the same count as in the first test, so null coordinates do not drop
        // the restaurant from the block.
        assertEquals(5, cards.getAdapter().getItemCount());
    }

    @Test
    public void searchFiltersByNameFromThreeLettersAndTheChipClearsIt() throws Exception {
        RestActivity activity = openFromMenu();
        // Opens the search field by handing a fake menu item for the action-bar search to
        // onOptionsItemSelected.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.map_favorite_list_action_bar_search));
        EditText search = activity.findViewById(R.id.map_search_view);
        // With two letters, a second of looper time still leaves the unfiltered five rows, so
        // filtering waits for a third letter.
        search.setText("Lo");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, rows(activity));
        // "lok" matches "Lokál Dlouhá" despite the capital L, leaving one row. waitFor polls
        // because the filter may finish later.
        search.setText("lok");
        SampleRegion.waitFor(() -> rows(activity) == 1);
        // Submitting with the search action turns the query into a chip whose map_routing_size
        // text shows the query.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View chip = activity.findViewById(R.id.map_routing_info);
        assertEquals(View.VISIBLE, chip.getVisibility());
        assertEquals("lok", text(activity, R.id.map_routing_size));
        // Clicking the chip clears the filter. The test waits for four rows and expects the chip
        // to be hidden with GONE.
        chip.performClick();
        SampleRegion.waitFor(() -> rows(activity) == 4);
        assertEquals(View.GONE, chip.getVisibility());
    }

    @Test
    public void markerShowsItsInfoWindowAndARowOpensTheVenuePage() throws Exception {
        RestActivity activity = openFromMenu();
        activity.findViewById(R.id.map_switch_to_map).performClick();
        SampleRegion.waitFor(() -> map(activity) != null && shown(map(activity)).size() == 4);
        // Picks the marker by its exact latitude 50.0786 and clicks it. The info window should
        // then be titled U Fleků.
        for (Marker marker : shown(map(activity))) {
            if (marker.getPosition().latitude == 50.0786) {
                marker.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("U Fleků", text(activity, R.id.map_list_title));
        // Collects every text under the info window's other-rows view, so address, phone and web
        // rows are found whatever their layout. The list itself is the failure message.
        List<String> rows = texts(activity.findViewById(R.id.infowindow_fragment_other));
        assertTrue(rows.toString(), rows.containsAll(List.of("Křemencova 11, Praha 1", "+420 224 934 019", "http://ufleku.example")));

        activity.findViewById(R.id.map_switch_to_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = list(activity);
        // Starts one past the header views, skipping the first row after the headers. It clicks
        // the row whose title is Lokál Dlouhá. getChildCount covers only rows laid out as views.
        for (int i = list.getHeaderViewsCount() + 1; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.place_adapter_item_title).equals("Lokál Dlouhá")) {
                list.getChildAt(i).performClick();
            }
        }
        // Two seconds of looper time let the venue page load before its header is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Lokál Dlouhá", text(activity, R.id.foursquare_adapter_title));
        assertEquals("8.9", text(activity, R.id.foursquare_adapter_score));
        // The d2 view must be fully opaque (alpha 1 exactly) and d3 dimmed to 0.3, within 0.001.
        assertEquals(1f, activity.findViewById(R.id.foursquare_adapter_d2).getAlpha(), 0);
        assertEquals(0.3f, activity.findViewById(R.id.foursquare_adapter_d3).getAlpha(), 0.001);

        ViewPager pager = activity.findViewById(R.id.foursquare_detail_pager);
        // Waits until the tab pages' adapters hold the tip text. The address, phone, price and a
        // name must appear among the same collected values.
        SampleRegion.waitFor(() -> pages(pager).toString().contains("Tank beer and fried cheese, quick service."));
        assertTrue(pages(pager).containsAll(List.of("Dlouhá 33, Praha 1", "+420 222 316 265", "$$", "Petra")));
        // A one-element array lets the lambda keep the started intent, since captured locals must
        // be effectively final. The header image is clicked again on each poll until an activity
        // has started.
        Intent[] gallery = new Intent[1];
        SampleRegion.waitFor(() -> {
            activity.findViewById(R.id.foursquare_header_iv).performClick();
            return (gallery[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        assertEquals(GalleryPoiActivity.class.getName(), gallery[0].getComponent().getClassName());
        // The gallery receives its photos as a serialized array under "picPois". There must be
        // two, and the first URL must end in the 600x390 path.
        Object[] photos = (Object[]) gallery[0].getSerializableExtra("picPois");
        assertEquals(2, photos.length);
        assertTrue(((PicPoi) photos[0]).getPicture_url().endsWith("/600x390/4b0587a1f964a52078a422e4_1.jpg"));

        // Back closes the venue page: its pager is gone from the view tree and the map/list
        // switcher is visible again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.findViewById(R.id.foursquare_detail_pager));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_switcher_layout).getVisibility());
    }

    @Test
    public void theMapsVenuePageStaysOpenWhenTheAppIsLeftOrTurnedAndLeavesNoTabBehindOnceClosed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        block(main).findViewById(R.id.menu_recycler_title).performClick();
        // The controller is kept, not the activity, because recreate replaces the instance and
        // screen.get() then returns the new one.
        ActivityController<RestActivity> screen = Robolectric.buildActivity(RestActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        screen.get().findViewById(R.id.map_switch_to_map).performClick();
        SampleRegion.waitFor(() -> map(screen.get()) != null && shown(map(screen.get())).size() == 4);
        // Any visible marker will do. Its info-window title is the name the venue page must keep
        // through every step below.
        shown(map(screen.get())).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String name = text(screen.get(), R.id.map_list_title);
        ((ViewGroup) screen.get().findViewById(R.id.infowindow_fragment_other)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(name, text(screen.get(), R.id.foursquare_adapter_title));

        // the home button and back: stopped and saved, then started again without being made anew
        screen.pause().stop().saveInstanceState(new Bundle()).restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(name, text(screen.get(), R.id.foursquare_adapter_title));
        // recreate destroys the activity and builds a new one from saved state, as a rotation
        // does. The page must still show the same title.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(name, text(screen.get(), R.id.foursquare_adapter_title));

        // After back, no MoreInfoFragment or TipsFragment may remain in the fragment manager. The
        // offending fragment's toString is the failure message.
        screen.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            assertFalse(fragment.toString(), fragment instanceof MoreInfoFragment || fragment instanceof TipsFragment);
        }
    }

    /**
     * Counts adapter items minus the list's header views, the same measure as the first test.
     */
    private static int rows(RestActivity activity) {
        Adapter adapter = list(activity).getAdapter();
        return adapter.getCount() - list(activity).getHeaderViewsCount();
    }

    /** The texts of the tab pages' rows. */
    private static List<String> pages(ViewPager pager) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each pager child is cast to ListView. Only Map items count, and all their values are
            // added, in page and row order.
            ListView page = (ListView) pager.getChildAt(i);
            for (int j = 0; j < page.getAdapter().getCount(); j++) {
                Object item = page.getAdapter().getItem(j);
                if (item instanceof Map) {
                    // An unchecked cast: values are taken as strings without being checked.
                    texts.addAll(((Map<String, String>) item).values());
                }
            }
        }
        return texts;
    }

    /**
     * Collects the text of every TextView under a view, depth first in child order. Buttons and
     * EditTexts count too, since they extend TextView. Other leaf views add nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The owner must be a View or a RestActivity, or the cast throws ClassCastException. An id
     * that is not found ends in a NullPointerException at getText.
     */
    private static String text(Object owner, int id) {
        View view = owner instanceof View ? ((View) owner).findViewById(id) : ((RestActivity) owner).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Keeps only visible markers, so markers hidden on the map are left out of the counts.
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
     * Reads SuperMapActivity's private myMapFragment field by reflection, then that fragment's
     * private map field. The result is null while the map field is unset.
     */
    private static GoogleMap map(SuperMapActivity activity) throws Exception {
        Field fragment = SuperMapActivity.class.getDeclaredField("myMapFragment");
        fragment.setAccessible(true);
        Field map = MyMapFragment.class.getDeclaredField("map");
        map.setAccessible(true);
        return (GoogleMap) map.get(fragment.get(activity));
    }
}
