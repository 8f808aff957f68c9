/*
 * Robolectric tests drive the region picker and the guide catalogue through an AppDriver against a
 * local ContentServer and a sample region, both set up before each test, with the server stopped
 * after it. Rows are read straight from the list adapters by asking for a fresh row view. A choice
 * is checked by its effects: the stored app id, the region's database file, the saved region set,
 * and which activity starts next.
 */
package com.beldario.cityguides118.binder_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.cityguides118.AppDriver;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.activities.MainActivity;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.mapbinder.MyPreferencesManager;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RegionPickerTest {

    /**
     * The Robolectric application is used for settings, preferences, system services and database
     * paths.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void installRegion() throws Exception {
        // The server is started here and stopped in stopServer, so it runs for the whole test; the
        // sample region is installed after it is up.
        server = ContentServer.start();
        SampleRegion.install(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The list is looked up again on each call, so counts follow the current search filter and a
     * restarted picker, not an earlier adapter.
     */
    private static ListAdapter rows(RegionBindActivity picker) {
        return ((ListView) picker.findViewById(R.id.region_lv)).getAdapter();
    }

    /**
     * Builds a row with no recycled view and no parent, then reads the TextView with the given id;
     * the position must be below getCount.
     */
    private static String rowText(RegionBindActivity picker, int position, int id) {
        return ((TextView) rows(picker).getView(position, null, null).findViewById(id)).getText().toString();
    }

    /**
     * A row counts as marked only when its icon is VISIBLE; INVISIBLE and GONE both read as
     * unmarked.
     */
    private static boolean rowChecked(RegionBindActivity picker, int position) {
        return rows(picker).getView(position, null, null).findViewById(R.id.lv_item_icon).getVisibility() == View.VISIBLE;
    }

    /**
     * Only builds the path Settings gives for this app id with "test" as the third argument;
     * callers check whether the file exists.
     */
    private File db(String appId) {
        return new File(new Settings().getDbFileName(context, appId, "test"));
    }

    private void chooseFromList(AppDriver driver, RegionBindActivity picker, int position) {
        ListView list = picker.findViewById(R.id.region_lv);
        // The row view is built for the click, and the position is passed as both position and id;
        // the idle lets the click's follow-up work finish before the caller asserts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        driver.idle();
    }

    @Test
    public void pickerListsAndSearchesRegionsThenSwitchesTheAppToTheChosenOne() {
        AppDriver driver = new AppDriver();
        RegionBindActivity picker = (RegionBindActivity) driver.start(new Intent(context, RegionBindActivity.class));
        // Before any search, two regions are listed: row 0 shows Prague, and row 1 has Austria as
        // its subtitle.
        assertEquals(2, rows(picker).getCount());
        assertEquals("Prague", rowText(picker, 0, R.id.lv_item_text));
        assertEquals("Austria", rowText(picker, 1, R.id.lv_item_sub));

        EditText search = picker.findViewById(R.id.search_view);
        // The filter applies on setText, with no idle: "vie" leaves only Vienna at position 0, and
        // "zzz" matches nothing, giving 0 rows.
        search.setText("vie");
        assertEquals(1, rows(picker).getCount());
        assertEquals("Vienna", rowText(picker, 0, R.id.lv_item_text));
        search.setText("zzz");
        assertEquals(0, rows(picker).getCount());

        // with the list saved, a reopened picker marks the region around the device
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A GPS fix at 48.21, 16.37 is set after fine location is granted, and the picker is then
        // restarted so it reads the fix on opening; row 1 is marked and row 0 is not.
        Location vienna = new Location(LocationManager.GPS_PROVIDER);
        vienna.setLatitude(48.21);
        vienna.setLongitude(16.37);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, vienna);
        picker = (RegionBindActivity) driver.start(new Intent(context, RegionBindActivity.class));
        assertTrue(rowChecked(picker, 1));
        assertFalse(rowChecked(picker, 0));

        // Choosing row 1 stores app id "7", leaves a database file for "7", and ends with
        // MainActivity in front.
        chooseFromList(driver, picker, 1);
        assertEquals("7", new Settings().getAppId(context));
        assertTrue(db("7").exists());
        assertTrue(driver.idle() instanceof MainActivity);
        // indexOf finds the first MainActivity start and lastIndexOf the last picker start, so
        // every MainActivity launch must follow every picker launch.
        assertTrue(driver.startedClasses().indexOf(MainActivity.class.getName())
                > driver.startedClasses().lastIndexOf(RegionBindActivity.class.getName()));
    }

    @Test
    public void removingASavedRegionDeletesItsContentAndLeavesTheCurrentOne() {
        MyPreferencesManager prefs = new MyPreferencesManager(context);
        // Saving {"118"} before the picker opens makes it start with one saved row.
        prefs.saveStringSet("region_click_id", Collections.singleton("118"));
        AppDriver driver = new AppDriver();
        RegionBindActivity picker = (RegionBindActivity) driver.start(new Intent(context, RegionBindActivity.class));
        assertEquals(1, rows(picker).getCount());
        // After the region_download button is clicked and the driver idles, choosing position 1
        // switches the app to id "7".
        picker.findViewById(R.id.region_download).performClick();
        driver.idle();
        chooseFromList(driver, picker, 1);
        assertEquals("7", new Settings().getAppId(context));

        picker = (RegionBindActivity) driver.start(new Intent(context, RegionBindActivity.class));
        assertEquals(2, rows(picker).getCount());
        // The test does not fix the order of saved rows, so Prague is row 1 if row 0 reads Vienna
        // and row 0 otherwise.
        int prague = rowText(picker, 0, R.id.saved_text).equals("Vienna") ? 1 : 0;
        rows(picker).getView(prague, null, null).findViewById(R.id.saved_remove).performClick();
        driver.idle();
        // Removing region 118 deletes its database, keeps the one for 7, shrinks the saved set to
        // {"7"}, and leaves one row.
        assertFalse(db("118").exists());
        assertTrue(db("7").exists());
        assertEquals(Collections.singleton("7"), prefs.loadStringSet("region_click_id"));
        assertEquals(1, rows(picker).getCount());
    }

    @Test
    public void catalogueListsGuidesByCountryAndOpensAGuidesStorePage() throws Exception {
        AppDriver driver = new AppDriver();
        NewBindActivity catalogue = (NewBindActivity) driver.start(new Intent(context, NewBindActivity.class));
        // The catalogue's adapter is set later, not during start, so the test waits until it is
        // non-null before reading groups.
        SampleRegion.waitFor(() -> ((ExpandableListView) catalogue.findViewById(R.id.new_binder_listview)).getExpandableListAdapter() != null);
        ExpandableListView list = catalogue.findViewById(R.id.new_binder_listview);
        // Three country groups are expected, and the first holds two guides.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

        list.expandGroup(0);
        // With group 0 expanded, flat position 0 is its header and positions 1 and 2 are its
        // children, so position 2 is the group's second guide.
        list.performItemClick(null, 2, 0);
        // The store intent is taken from the application shadow's queue of started activities.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.beldario.cityguides152", store.getDataString());
    }
}
