/*
 * Robolectric tests that drive the settings and about screens against a local content server with
 * the sample region installed. They check that map-type and traffic choices are stored, and that
 * the ad-consent and analytics boxes change what is sent. They also cover the language change,
 * which restarts through the splash screen, and the vector-map download button's full cycle:
 * download, delete, an ignored long press and an archive cut short. Each test starts its own
 * server in the setup step and stops it in the teardown step. Some tests build the activity
 * directly; others start it through an AppDriver so that downloads can be idled to completion.
 */
package com.beldario.cityguides118.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldario.cityguides118.AboutActivity;
import com.beldario.cityguides118.AppDriver;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.activities.SplashActivity;
import com.beldario.cityguides118.ads.AdsHelper;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.Prefs;
import com.beldario.cityguides118.menu.DownloadButton;
import com.beldario.mapbinder.MyPreferencesManager;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Read-back of stored preferences uses the application context, so the tests see the same
     * values the activities write.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final MyPreferencesManager mpm = new MyPreferencesManager(context);
    /**
     * Recreated for every test and stopped after it, so request counts and injected failures never
     * leak into the next test.
     */
    private ContentServer server;

    @Before
    public void installRegion() throws Exception {
        // The server has to be running before the region is installed and before any screen asks
        // it for content.
        server = ContentServer.start();
        SampleRegion.install(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Spinner selection reaches its listener through a posted message, so the main looper is idled
     * before any caller reads the stored preference.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mapChoicesAreKeptAndTheConsentBoxesChangeWhatIsSent() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(settings.findViewById(R.id.settings_vector_button).isShown());
        // Position 2 of the online map-type spinner is expected to be saved as the integer 2 under
        // map_type_online.
        select(settings.findViewById(R.id.settings_online_type), 2);
        assertEquals(2, mpm.loadIntPreferences("map_type_online"));
        CheckBox traffic = settings.findViewById(R.id.settings_online_traffic);
        traffic.performClick();
        // The expected value comes from the box's state after the click, so the check holds
        // whether traffic started on or off: checked stores 1, unchecked stores 0.
        assertEquals(traffic.isChecked() ? 1 : 0, mpm.loadIntPreferences("map_is_traffic_on"));

        CheckBox tailorAds = settings.findViewById(R.id.settings_tailor_ads);
        tailorAds.setChecked(true);
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(context).getConsentStatus());
        // With personalised consent the ad request carries no AdMob extras bundle at all.
        assertNull(AdsHelper.getRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        tailorAds.setChecked(false);
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(context).getConsentStatus());
        // Non-personalised consent instead adds an AdMob extras bundle whose npa entry is the
        // string 1.
        assertEquals("1", AdsHelper.getRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        CheckBox analytics = settings.findViewById(R.id.settings_analytics);
        analytics.setChecked(true);
        assertTrue(Prefs.isCanSendAnalytics());
        analytics.setChecked(false);
        assertFalse(Prefs.isCanSendAnalytics());
    }

    @Test
    public void languageChangeRestartsThroughTheSplash() {
        AppDriver driver = new AppDriver();
        SettingsActivity settings = (SettingsActivity) driver.start(new Intent(context, SettingsActivity.class));
        // The spinner position is looked up from the languageAlias array rather than hard-coded,
        // so reordering the array does not break the test.
        int ru = Arrays.asList(context.getResources().getStringArray(R.array.languageAlias)).indexOf("ru");
        select(settings.findViewById(R.id.settings_langs_spinner), ru);
        assertEquals("ru", mpm.loadStringPreferences(SettingsActivity.USER_LANG_PREF));
        // Picking a language closes the settings screen and starts the splash screen instead of
        // applying the change in place.
        assertTrue(settings.isFinishing());
        Intent splash = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The default of 0 makes a missing time_seconds extra fail the check instead of passing
        // silently.
        assertEquals(3, splash.getIntExtra("time_seconds", 0));
    }

    @Test
    public void aboutShowsTheAppsNameAndItsLinks() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(AppDriver.visibleTexts(about).contains("City Guide"));
        assertTrue(AppDriver.visibleTexts(about).contains("Version 1.79"));
        assertEquals(3, ((TextView) about.findViewById(R.id.about_graphhopper)).getUrls().length);
    }

    @Test
    public void aLongPressOnTheVectorMapButtonDownloadsNoMap() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        DownloadButton button = settings.findViewById(R.id.settings_vector_button);
        // The up event reuses the down event's downTime, so the two form one gesture lasting the
        // second the looper clock is advanced.
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the looper clock one second lets any callback the down event posted with a
        // delay run before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The label still reads the download text, meaning the long press started nothing.
        assertEquals(context.getString(R.string.default_download), button.getText().toString());
    }

    @Test
    public void vectorMapButtonDownloadsTheMapThenDeletesIt() {
        AppDriver driver = new AppDriver();
        SettingsActivity settings = (SettingsActivity) driver.start(new Intent(context, SettingsActivity.class));
        DownloadButton button = settings.findViewById(R.id.settings_vector_button);
        assertEquals(context.getString(R.string.default_download), button.getText().toString());
        button.performClick();
        // Once a download starts the label switches to the cancel text, possibly followed by
        // progress, hence the prefix check.
        assertTrue(button.getText().toString().startsWith(context.getString(R.string.default_cancel)));

        // The driver is idled so the download and unpacking finish before the map file and the
        // delete label are checked.
        driver.idle();
        // The path is built by appending to the returned folder string, which therefore has to end
        // with a separator.
        File mapFolder = new File(new Helper(context).getZenrafenFolder() + "offlineMap118-gh/");
        assertTrue(new File(mapFolder, "offlineMap118.map").exists());
        assertEquals(context.getString(R.string.default_delete), button.getText().toString());

        button.performClick();
        // Deleting asks for confirmation in an alert dialog, and only the positive button removes
        // the map.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The whole offlineMap118-gh folder goes, not just the map file inside it.
        assertFalse(mapFolder.exists());
        assertEquals(context.getString(R.string.default_download), button.getText().toString());
    }

    @Test
    public void aVectorMapArchiveThatArrivesCutShortLeavesTheButtonOfferingTheDownloadAgain() {
        AppDriver driver = new AppDriver();
        // The hook halves the downloaded archive, so 1000 bytes become 500, simulating a transfer
        // cut short; the IOException is wrapped in an unchecked one so it can leave the lambda.
        driver.onDownloaded = zip -> {
            try (RandomAccessFile file = new RandomAccessFile(zip, "rw")) {
                file.setLength(file.length() / 2);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
        SettingsActivity settings = (SettingsActivity) driver.start(new Intent(context, SettingsActivity.class));
        DownloadButton button = settings.findViewById(R.id.settings_vector_button);
        button.performClick();

        driver.idle();
        // A truncated archive must leave no map file behind, and the button goes back to offering
        // the download.
        assertFalse(new File(new Helper(context).getZenrafenFolder() + "offlineMap118-gh/offlineMap118.map").exists());
        assertEquals(context.getString(R.string.default_download), button.getText().toString());
    }
}
