/*
 * Robolectric tests of the hotel screens, opened from the main menu's hotel block of the installed
 * sample region while a local content server answers the hotel and offer requests. They cover the
 * list rows and the main-menu cards, the map tab and the hotel page with its offers, map and photo
 * grid, and price, rating and star filters with reset. They also cover date, currency and city
 * changes and the navigation drawer. Every test goes through openFromMenu, which waits until the
 * four sample hotels and the first hotel's rooms are loaded, so assertions never see a half-filled
 * list. Helpers read rows through the list adapter, so the checks do not depend on which rows
 * happen to be on screen.
 */
package com.evrotro.hotels.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beldario.cityguides118.AboutActivity;
import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.activities.HotelActivity;
import com.beldario.cityguides118.activities.MainActivity;
import com.beldario.cityguides118.helper.Settings;
import com.evrotro.hotels.Hotel;
import com.evrotro.hotels.R;
import com.evrotro.hotels.adapters.SettingsAdapter;
import com.evrotro.hotels.fragments.FilterFragment;
import com.evrotro.hotels.fragments.MapFragment;
import com.evrotro.hotels.helpers.DbHotelHelper;
import com.evrotro.hotels.views.RangeSeekBar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HotelActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void installRegion() throws Exception {
        server = ContentServer.start();
        SampleRegion.install(context);
        // The filter flag is a static field, so it is reset here to keep a filter applied in one
        // test from changing the next test's list.
        FilterFragment.isFilterApplied = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The main menu's hotel block of the sample region. */
    private static View hotelBlock(MainActivity main) {
        // Blocks are matched by their title text, not by position, so reordering the main menu
        // does not break the lookup; blocks without a title view are skipped.
        LinearLayout blocks = main.findViewById(com.beldario.cityguides118.R.id.main_buttons_container);
        for (int i = 0; i < blocks.getChildCount(); i++) {
            TextView title = blocks.getChildAt(i).findViewById(com.beldario.cityguides118.R.id.menu_recycler_title);
            if (title != null && title.getText().toString().equals("Hotels")) {
                return blocks.getChildAt(i);
            }
        }
        // Failing with an AssertionError makes a missing hotel block a test failure rather than a
        // null pointer later on.
        throw new AssertionError("no hotel block");
    }

    /** The hotel screen as the main menu's hotel opener starts it, its hotels and offers loaded. */
    private HotelsMapActivity openFromMenu() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        hotelBlock(main).findViewById(com.beldario.cityguides118.R.id.menu_recycler_title).performClick();
        // The menu click only records the intent, so the hotel screen is built from that intent by
        // hand.
        return open(shadowOf(main).getNextStartedActivity());
    }

    private HotelsMapActivity open(Intent intent) throws Exception {
        assertEquals(HotelActivity.class.getName(), intent.getComponent().getClassName());
        // Built as HotelActivity, which is what the intent names, but handled through its
        // HotelsMapActivity type.
        HotelsMapActivity activity = Robolectric.buildActivity(HotelActivity.class, intent).setup().get();
        // The offers arrive separately from the hotels, so the wait covers both the four rows and
        // the first hotel's rooms.
        SampleRegion.waitFor(() -> rows(activity).getAdapter().getCount() == 4 && !activity.getOriginalData().get(0).getRooms().isEmpty());
        return activity;
    }

    private static ListView rows(HotelsMapActivity activity) {
        return activity.mapListViewFragment.getListView();
    }

    private static View row(HotelsMapActivity activity, int position) {
        // Passing no recycled view makes the adapter inflate a fresh row each time, so any
        // position can be read even when it is off screen.
        return rows(activity).getAdapter().getView(position, null, rows(activity));
    }

    /** The tab of the hotel page at that position. */
    private static Fragment page(ViewPager pager, int position) {
        // Pages are taken from the pager's adapter rather than from the view tree, so their
        // fragments are found by position.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> names(HotelsMapActivity activity) {
        List<String> names = new ArrayList<>();
        // Names come in adapter order, which is the order the assertions compare against.
        for (int i = 0; i < rows(activity).getAdapter().getCount(); i++) {
            names.add(text(row(activity, i), R.id.hotels_adapter_title));
        }
        return names;
    }

    @Test
    public void listShowsTheSampleHotelsAndAMainMenuCardOpensItsHotel() throws Exception {
        HotelsMapActivity activity = openFromMenu();
        assertEquals("[Old Town Hotel, Lesser Town Inn, Wenceslas Square Hotel, Vinohrady Hostel]", names(activity).toString());
        View first = row(activity, 0);
        assertEquals(4f, ((RatingBar) first.findViewById(R.id.hotels_adapter_ratingBar)).getRating(), 0);
        assertEquals("8.6", text(first, R.id.hotels_adapter_score));
        assertEquals("0.2 km", text(first, R.id.hotels_adapter_cite));
        // the cheapest offer, 95 a night on weekdays, a fifth more on Friday and Saturday nights
        String price = text(first, R.id.hotels_adapter_price);
        // The weekday rate is 95, and a Friday or Saturday night costs a fifth more, 95 × 1.2 =
        // 114, so the expected value depends on the day the test runs.
        assertTrue(price, price.equals("95 USD") || price.equals("114 USD"));
        assertEquals("Booking Agent", text(first, R.id.hotels_adapter_agent));
        // The fourth row, the hostel, has no score and shows the no-reviews text instead.
        assertEquals("No reviews", text(row(activity, 3), R.id.hotels_adapter_score));
        assertEquals("Prague", activity.toolbarCityTv.getText().toString());

        // a row's photo lifts the row to the top and opens the hotel's page with it as its header
        SampleRegion.waitFor(() -> rows(activity).getChildCount() > 1);
        rows(activity).getChildAt(1).findViewById(R.id.hotels_adapter_icon).performClick();
        SampleRegion.waitFor(() -> activity.hotelDetailFragment != null && activity.hotelDetailFragment.getView() != null
                && ((ImageView) activity.hotelDetailFragment.getView().findViewById(R.id.hotel_detail_header_iv)).getDrawable() != null);
        assertEquals("Lesser Town Inn", text(activity.hotelDetailFragment.getView(), R.id.hotels_adapter_title));

        // card 0 is the hotel search, then the hotels by popularity
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cards = hotelBlock(main).findViewById(com.beldario.cityguides118.R.id.menu_recycler_view);
        // Five cards: the search card plus the four sample hotels.
        assertEquals(5, cards.getAdapter().getItemCount());
        SampleRegion.waitFor(() -> cards.getChildCount() > 1);
        View card = cards.getChildAt(1);
        // A down and an up event at a point 5 pixels inside card 1 make the tap go through the
        // RecyclerView's own touch handling.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            cards.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, card.getLeft() + 5, card.getTop() + 5, 0));
        }
        HotelsMapActivity opened = open(shadowOf(main).getNextStartedActivity());
        SampleRegion.waitFor(() -> opened.hotelDetailFragment != null && opened.hotelDetailFragment.getView() != null);
        // Card 1 is the most popular hotel, which opens straight into its own page.
        assertEquals("Old Town Hotel", text(opened.hotelDetailFragment.getView(), R.id.hotels_adapter_title));
    }

    @Test
    public void mapTabAndHotelPageWithPricesMapPhotosAndBooking() throws Exception {
        HotelsMapActivity activity = openFromMenu();
        // Switches from the list tab to the map tab, whose map is created asynchronously, hence
        // the wait.
        activity.showMap.performClick();
        SampleRegion.waitFor(() -> activity.myMapFragment.getMap() != null);
        GoogleMap map = activity.myMapFragment.getMap();
        // One marker per sample hotel.
        assertEquals(4, map.getMarkers().size());
        Marker marker = map.getMarkers().get(2);
        map.performMarkerClick(marker);
        // Tapping the marker and then its info window opens that hotel's page.
        map.performInfoWindowClick(marker);
        SampleRegion.waitFor(() -> activity.hotelDetailFragment != null && activity.hotelDetailFragment.getView() != null);

        // the page: its card, the offers (cheapest first), the map and the photo grid
        View page = activity.hotelDetailFragment.getView();
        assertEquals("Wenceslas Square Hotel", text(page, R.id.hotels_adapter_title));
        // While the page is shown, the container that holds the list and map tabs is hidden.
        assertEquals(View.GONE, ((View) activity.listContainer.getParent()).getVisibility());
        ViewPager pager = page.findViewById(R.id.hotel_detail_pager);
        // The pager must have created at least its first two pages before they are read.
        SampleRegion.waitFor(() -> pager.getChildCount() >= 2);
        ListView offers = (ListView) page(pager, 0).getView();
        // under the header: 180 and 195 a weekday night
        assertEquals(3, offers.getAdapter().getCount());
        // Entry 0 is the header, so index 1 is the first real offer.
        View offer = offers.getAdapter().getView(1, null, offers);
        assertEquals("Travel Shop", text(offer, R.id.rooms_adapter_agent_name));
        assertEquals("Deluxe suite", text(offer, R.id.rooms_adapter_desc));
        offer.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        // Booking opens the in-app browser on a link that carries hotel id 277003 and starts its
        // query with checkIn.
        assertTrue(browser.getStringExtra("url").startsWith("http://booking.example/hotel/277003?checkIn="));

        MapFragment mapTab = (MapFragment) page(pager, 1);
        MapView mapView = mapTab.getView().findViewById(R.id.hotel_map_fragment_map);
        // The page's map tab puts its first marker at the hotel's latitude of 50.08.
        mapView.getMapAsync(tabMap -> assertEquals(50.08, tabMap.getMarkers().get(0).getPosition().latitude, 1e-9));

        // The third page is selected first so that the pager creates the photo tab before it is
        // read.
        pager.setCurrentItem(2);
        SampleRegion.waitFor(() -> pager.getChildCount() == 3);
        GridView grid = (GridView) page(pager, 2).getView()
                .findViewById(R.id.gallery_grid);
        // Grid position 4 is expected to reach the gallery as selectedPosition 1.
        grid.performItemClick(null, 4, 0);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(277003, gallery.getLongExtra("hotelLookId", 0));
        assertEquals(1, gallery.getIntExtra("selectedPosition", 0));
        GalleryActivity galleryActivity = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        // The gallery's pager is read as the first child of the content view.
        ViewPager photos = (ViewPager) ((ViewGroup) galleryActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(12, photos.getAdapter().getCount());
        // The gallery opens on the photo that was tapped, not on the first one.
        assertEquals(1, photos.getCurrentItem());

        // back: the tabs again, and only they: the page's own tabs went with it
        activity.onBackPressed();
        SampleRegion.waitFor(() -> ((View) activity.listContainer.getParent()).getVisibility() == View.VISIBLE);
        List<String> left = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            left.add(fragment.getClass().getSimpleName());
        }
        // Only the two tab fragments remain, so the page's offers, map and photo fragments were
        // removed together with it.
        assertEquals("[HotelListFragment, HotelMapFragment]", left.toString());
    }

    @Test
    public void filterByPriceRatingAndStarsNarrowsTheListAndResetRestoresIt() throws Exception {
        // the database's lowest price, the hostel's 25
        DbHotelHelper helper = new DbHotelHelper(context, new Settings().getDbFileName(context, "118", "test"), "hotels");
        assertEquals(4, helper.getAllMarkers(null, false).size());
        assertEquals(25, helper.getAbsoluteMinPrice());
        assertEquals(180, helper.getAbsoluteMaxPrice());

        HotelsMapActivity activity = openFromMenu();
        activity.showOfflineMap.performClick();
        View filter = activity.filterFragment.getView();
        // The range bar is found as the first child of its container.
        RangeSeekBar bar = (RangeSeekBar) ((LinearLayout) filter.findViewById(R.id.hotel_filter_bar_container)).getChildAt(0);
        assertEquals(activity.absoluteMinPrice, bar.getAbsoluteMinValue());
        // Touch coordinates only mean something once the bar has been laid out with a width.
        SampleRegion.waitFor(() -> bar.getWidth() > 0);
        // the upper thumb dragged to the middle: the two dearest hotels go
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 5, 0));
        filter.findViewById(R.id.hotel_filter_apply).performClick();
        assertEquals("[Old Town Hotel, Lesser Town Inn, Vinohrady Hostel]", names(activity).toString());

        activity.showOfflineMap.performClick();
        filter.findViewById(R.id.hotel_filter_8).performClick();
        // hotel_filter_8 and hotel_check_3, added on top of the price limit, leave Lesser Town Inn
        // as the only match.
        filter.findViewById(R.id.hotel_check_3).performClick();
        filter.findViewById(R.id.hotel_filter_apply).performClick();
        assertEquals("[Lesser Town Inn]", names(activity).toString());

        activity.showOfflineMap.performClick();
        // The hotel_filter_0 menu item resets the filter, and going back to the list alone already
        // shows all four hotels again.
        shadowOf(activity).clickMenuItem(R.id.hotel_filter_0);
        activity.showList.performClick();
        assertEquals(4, names(activity).size());

        // reset, then Apply: the full price range again
        activity.showOfflineMap.performClick();
        shadowOf(activity).clickMenuItem(R.id.hotel_filter_0);
        filter.findViewById(R.id.hotel_filter_apply).performClick();
        assertEquals(4, names(activity).size());
    }

    @Test
    public void calendarCitySearchAndCurrencyShowWhatIsPicked() throws Exception {
        HotelsMapActivity activity = openFromMenu();

        shadowOf(activity).clickMenuItem(R.id.hotel_menu_calendar);
        // The calendar fragment is added through a posted transaction, so the looper is idled
        // before checking it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.calendarFragment.isAdded());
        assertEquals("Calendar", activity.getSupportActionBar().getTitle().toString());
        Calendar monday = Calendar.getInstance();
        monday.add(Calendar.DAY_OF_MONTH, 7);
        // Setting the weekday on a date seven days ahead lands on the Monday of that week, which
        // is at least a day ahead of today.
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        activity.calendarFragment.getCaldroidListener().onSelectDate(monday.getTime(), null);
        // Cloned so that moving Wednesday does not move Monday; Monday plus 2 days is Wednesday.
        Calendar wednesday = (Calendar) monday.clone();
        wednesday.add(Calendar.DAY_OF_MONTH, 2);
        // The first picked date is check-in and the second is check-out, after which the calendar
        // closes itself.
        activity.calendarFragment.getCaldroidListener().onSelectDate(wednesday.getTime(), null);
        SampleRegion.waitFor(() -> !activity.calendarFragment.isAdded());
        // The toolbar shows both dates in the d MMM, yy pattern, joined by a spaced dash.
        String dates = new java.text.SimpleDateFormat("d MMM, yy").format(monday.getTime()) + " - "
                + new java.text.SimpleDateFormat("d MMM, yy").format(wednesday.getTime());
        assertEquals(dates, activity.toolbarDatesTv.getText().toString());
        // two weekday nights
        SampleRegion.waitFor(() -> text(row(activity, 0), R.id.hotels_adapter_price).equals("95 USD"));

        shadowOf(activity).clickMenuItem(R.id.hotel_menu_currency);
        SampleRegion.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter() instanceof SettingsAdapter);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The currency dialog offers four currencies, and item 1 switches prices to euros.
        assertEquals(4, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(1);
        // 95 dollars in euros
        SampleRegion.waitFor(() -> text(row(activity, 0), R.id.hotels_adapter_price).equals("87 EUR"));

        shadowOf(activity).clickMenuItem(R.id.hotel_menu_search);
        assertEquals(View.VISIBLE, activity.toolbarEditText.getVisibility());
        activity.toolbarEditText.setText("Pa");
        SampleRegion.waitFor(() -> activity.citiesListView.getVisibility() == View.VISIBLE);
        // Typing Pa matches two cities, and item 1 of the suggestions is Paris.
        assertEquals(2, activity.citiesListView.getAdapter().getCount());
        activity.citiesListView.performItemClick(null, 1, 0);
        assertEquals("Paris", activity.toolbarCityTv.getText().toString());
        // no offers in Paris
        SampleRegion.waitFor(() -> activity.getOriginalData().size() == 4 && activity.getOriginalData().get(0).getRooms().isEmpty());
    }

    @Test
    public void drawerOpensAboutAndTheAppsCatalogue() throws Exception {
        HotelsMapActivity activity = openFromMenu();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_about, 0);
        // The drawer's about item starts the shared about screen.
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        drawer.getMenu().performIdentifierAction(R.id.nav_offline_maps, 0);
        Intent catalogue = shadowOf(activity).getNextStartedActivity();
        // The catalogue screen is built from the intent the drawer item started.
        NewBindActivity apps = Robolectric.buildActivity(NewBindActivity.class, catalogue).setup().get();
        ExpandableListView list = apps.findViewById(R.id.new_binder_listview);
        SampleRegion.waitFor(() -> list.getExpandableListAdapter() != null);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // The catalogue lists two groups, and the first group holds two apps.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
    }
}
