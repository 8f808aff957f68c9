/*
 * Tests of the travel guide screens, opened from MainActivity's drawer against the region
 * installed from the content server. openFromDrawer clicks the drawer's seventh row and builds
 * GuideActivity from the intent that the click records; entries waits for the guide list to fill
 * and reads each row's title; tap clicks a row and returns the intent it started. The tests follow
 * the entries into the three page kinds, switch the guide's language through the toolbar menu,
 * count the server's requests for each guide path, and check the offline behaviour with the server
 * stopped and no active network.
 */
package com.beldario.cityguides118.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.cityguides118.AppDriver;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.helper.Settings;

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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /**
     * The application that install writes the region's database and preferences into.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void installRegion() throws Exception {
        // Started before install, since install reads the main JSON and the database from it.
        server = ContentServer.start();
        SampleRegion.install(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The guide as the drawer's "Travel guide" row opens it. */
    private GuideActivity openFromDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.main_left_menu);
        // the sample's seventh drawer row, "Travel guide"
        drawer.performItemClick(drawer.getAdapter().getView(6, null, drawer), 6, 0);
        // The intent the drawer recorded is handed to a new GuideActivity, as the system would do.
        return Robolectric.buildActivity(GuideActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static List<String> entries(GuideActivity guide) throws Exception {
        ListView list = guide.findViewById(R.id.guide_lv);
        // The guide list is filled from a background load, so this polls until its adapter exists
        // and has rows.
        SampleRegion.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows use the platform's text1 view, so each title is read from there.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        }
        return titles;
    }

    private static Intent tap(GuideActivity guide, int row) {
        ListView list = guide.findViewById(R.id.guide_lv);
        // The position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Each tap's intent is popped here, so the next tap's intent is the next one read.
        return shadowOf(guide).getNextStartedActivity();
    }

    @Test
    public void guideMenuOpensInTheUsersLanguageAndListsItsEntries() throws Exception {
        GuideActivity guide = openFromDrawer();
        // Exactly one request to the English guide path shows that opening the guide fetched its
        // menu once.
        assertEquals("[About Prague, Getting around, Districts]", entries(guide).toString());
        assertEquals("Travel guide", guide.getSupportActionBar().getTitle().toString());
        assertEquals(1, server.requests("/api/guide/lang/en/id/1180").size());
    }

    @Test
    public void entriesOpenTheirPagesAndPicturesTheGalleryAndTheDialog() throws Exception {
        GuideActivity guide = openFromDrawer();
        entries(guide);

        // Row 0 opens the simple page with a picture, titled with the entry's name.
        GuideSimpleActivity simple = Robolectric.buildActivity(GuideSimpleActivity.class, tap(guide, 0)).setup().get();
        assertEquals("About Prague", simple.getSupportActionBar().getTitle().toString());
        List<String> texts = AppDriver.visibleTexts(simple);
        assertTrue(texts.toString(), texts.contains("Prague, the capital of the Czech Republic, lies on both banks of the Vltava."));
        assertTrue(texts.contains("Its old centre is a UNESCO World Heritage Site."));
        TextView owner = simple.findViewById(R.id.guide_simple_pic_owner);
        assertEquals("Photo: J. Novak", owner.getText().toString());
        // The picture opens the gallery with its single picture, shown as "1/1".
        simple.findViewById(R.id.guide_simple_image).performClick();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(simple).getNextStartedActivity()).setup().get();
        assertEquals("1/1", ((TextView) gallery.findViewById(R.id.gallery_poi_activity_text)).getText().toString());
        // Tapping the owner line opens a dialog with the picture's owner and licence.
        owner.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("J. Novak", ((TextView) dialog.findViewById(R.id.pic_dialog_owner)).getText().toString());
        assertEquals("CC BY-SA 3.0", ((TextView) dialog.findViewById(R.id.pic_dialog_description)).getText().toString());

        // Row 1 has no picture, so it starts the no-picture page instead.
        Intent noPic = tap(guide, 1);
        assertEquals(GuideSimpleNoPicActivity.class.getName(), noPic.getComponent().getClassName());
        GuideSimpleNoPicActivity plain = Robolectric.buildActivity(GuideSimpleNoPicActivity.class, noPic).setup().get();
        assertTrue(AppDriver.visibleTexts(plain).contains("Trams, buses and three metro lines run on one ticket."));

        // Row 2 opens the full page, whose pager holds three tabs.
        GuideFullActivity full = Robolectric.buildActivity(GuideFullActivity.class, tap(guide, 2)).setup().get();
        ViewPager tabs = full.findViewById(R.id.guide_full_pager);
        assertEquals(3, tabs.getAdapter().getCount());
        assertEquals("Old Town", tabs.getAdapter().getPageTitle(1).toString());
        assertTrue(AppDriver.visibleTexts(full).toString(), AppDriver.visibleTexts(full).contains("Prague's historic centre is made of several old towns."));
        // Switching tabs without smooth scrolling and then idling lets the third tab's page be
        // built before its texts are read.
        tabs.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppDriver.visibleTexts(full).toString(), AppDriver.visibleTexts(full).contains("Baroque palaces and gardens below the castle."));
        assertEquals("Photo: M. Svoboda", ((TextView) full.findViewById(R.id.guide_full_pic_owner)).getText().toString());
    }

    @Test
    public void languageMenuSwitchesToTheOtherLanguagesGuide() throws Exception {
        GuideActivity guide = openFromDrawer();
        entries(guide);
        // Idling lets the toolbar's options menu be built before its items are read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) guide.findViewById(R.id.guide_toolbar)).getMenu();
        // only the languages main.json's "guide" names
        assertTrue(menu.findItem(R.id.guide_lang_menu_english).isVisible());
        assertTrue(menu.findItem(R.id.guide_lang_menu_russian).isVisible());
        assertFalse(menu.findItem(R.id.guide_lang_menu_german).isVisible());

        // The menu item is passed to onOptionsItemSelected directly, as a tap on it would.
        guide.onOptionsItemSelected(menu.findItem(R.id.guide_lang_menu_russian));
        // entries polls for the list on its own, and this outer wait repeats it until the first
        // title is in Russian.
        SampleRegion.waitFor(() -> entries(guide).get(0).equals("О Праге"));
        assertEquals("[О Праге, Транспорт, Районы]", entries(guide).toString());
        // The Russian guide is fetched from its own path, once.
        assertEquals(1, server.requests("/api/guide/lang/ru/id/1181").size());
    }

    @Test
    public void languageMenuSwitchesAGuideOpenedByItsPageId() throws Exception {
        // The guide's drawer row is given the page id, so the guide opens through that id; the
        // language switch must still reach the Russian guide.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new Settings().getDbFileName(context, "118", "test"), null, 0);
        db.execSQL("UPDATE left_menu SET item_url = '1180' WHERE item_type = 'guide'");
        db.close();
        GuideActivity guide = openFromDrawer();
        assertEquals("[About Prague, Getting around, Districts]", entries(guide).toString());
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) guide.findViewById(R.id.guide_toolbar)).getMenu();
        guide.onOptionsItemSelected(menu.findItem(R.id.guide_lang_menu_russian));
        SampleRegion.waitFor(() -> entries(guide).get(0).equals("О Праге"));
    }

    @Test
    public void offlineACachedGuideStillOpensAndWithoutOneTheMenuSaysSo() throws Exception {
        // The current network is kept so it can be restored later in the test.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With the server down and no active network, and nothing cached yet, the guide shows the
        // no-connection text and leaves its list without an adapter.
        server.stop();
        shadowOf(cm).setActiveNetworkInfo(null);
        GuideActivity guide = openFromDrawer();
        SampleRegion.waitFor(() -> AppDriver.visibleTexts(guide).contains("No internet connection."));
        assertEquals(null, ((ListView) guide.findViewById(R.id.guide_lv)).getAdapter());

        // Server and network come back so the guide can be opened and loaded once, filling the
        // cache.
        server = ContentServer.start();
        shadowOf(cm).setActiveNetworkInfo(network);
        entries(openFromDrawer());
        server.stop();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline again: the guide now opens from what the previous load stored.
        GuideActivity cached = openFromDrawer();
        assertEquals("[About Prague, Getting around, Districts]", entries(cached).toString());
        assertFalse(AppDriver.visibleTexts(cached).contains("No internet connection."));
    }
}
