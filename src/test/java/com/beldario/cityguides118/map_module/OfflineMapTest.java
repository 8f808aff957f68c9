/*
 * Robolectric tests of the city map's offline tab, run against a local content server and a
 * download service instance created in setup and bound in place of the real one. Each test opens
 * the tab, starts a download with the button and then hands the captured start intent to that same
 * service, so the screen and the service share one instance. The tests cover a finished download
 * with markers and an info window, cancelling halfway, an archive that goes bad during the
 * download, the free-use counter and buy dialog, and the point page's offline map releasing the
 * file. Download tests wait by polling, because the service works on its own thread.
 */
package com.beldario.cityguides118.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldario.cityguides118.AppDriver;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.map_module.contact_page.ContactPageActivity;
import com.beldario.cityguides118.map_module.contact_page.NormalContactPageActivity;
import com.beldario.cityguides118.map_module.contact_page.SimpleOfflineMapActivity;
import com.beldario.cityguides118.menu.DownloadButton;
import com.beldario.mapbinder.MyPreferencesManager;

import androidx.test.platform.app.InstrumentationRegistry;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;
    /**
     * Created once per test and shared by the bind registration and runDownloadService, so the
     * screen talks to the same service that does the download.
     */
    private ServiceController<DownloadVectorMapService> download;

    @Before
    public void installRegion() throws Exception {
        server = ContentServer.start();
        SampleRegion.install(app);
        new AppDriver();
        // the download service as the system runs it: bound and started, one instance
        download = Robolectric.buildService(DownloadVectorMapService.class).create();
        // Makes any bindService to the download service connect to this instance's binder and not
        // build a second service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadVectorMapService.class),
                new ComponentName(app, DownloadVectorMapService.class), download.get().onBind(null));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The city map of the main menu's map block, on its offline tab. */
    private OfflineMapActivity openOfflineTab() throws Exception {
        OfflineMapActivity activity = Robolectric.buildActivity(OfflineMapActivity.class,
                new Intent(app, OfflineMapActivity.class).putExtra("map_trigger", "offline_map")).setup().get();
        // the tab looks for the map file again half a second after it shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void downloadedMapShowsThePointsAndATapOpensTheInfoWindow() throws Exception {
        OfflineMapActivity activity = openOfflineTab();
        DownloadButton button = activity.downloadButton;
        assertEquals("Download", button.getText().toString());

        button.performClick();
        runDownloadService();
        // The map view exists only after the downloaded map has been unpacked and loaded, which
        // makes it the signal that the download is done.
        SampleRegion.waitFor(() -> activity.mapOsmForgeFragment.mapView != null);

        File map = activity.getMapFile("offlineMap118");
        assertTrue(map.exists());
        // A finished download leaves the map file and its properties folder, and it deletes the
        // zip.
        assertTrue(new File(map.getParentFile(), "offlineMap118/properties").exists());
        assertFalse(new File(app.getExternalFilesDir(""), "offlineMap118.zip").exists());
        SampleRegion.waitFor(() -> markers(activity).size() > 0);

        // a tap on a pin (it stands above its point) opens the point's info window
        MapView mapView = activity.mapOsmForgeFragment.mapView;
        MyMarker marker = markers(activity).get(0);
        Point xy = mapView.getMapViewProjection().toPixels(marker.getLatLong());
        float y = (float) (xy.y + marker.getVerticalOffset());
        // mapsforge's gesture handler hands a tap to the layers once the frame buffer has drawn,
        // which its render thread never does here: the tap goes to the layer as the handler passes it
        assertTrue(marker.onTap(marker.getLatLong(), xy, new Point(xy.x, y)));
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = activity.findViewById(R.id.map_list_title);
        assertTrue(title.isShown());
        // The info window's title must match the name in the tapped marker's own record.
        assertEquals(marker.getItem().get("name"), title.getText().toString());
    }

    @Test
    public void aDownloadCancelledHalfwayLeavesNoMapBehind() throws Exception {
        OfflineMapActivity activity = openOfflineTab();
        DownloadButton button = activity.downloadButton;
        // The server slows the archive down halfway, so the download is still running when the
        // cancel tap comes.
        server.slowDownHalfway("/files/118/maps/offlineMap118-v3.zip");
        button.performClick();
        runDownloadService();
        // The pattern waits for a progress label starting with a non-zero digit, so the cancel is
        // pressed during a download that has really started.
        SampleRegion.waitFor(() -> button.getText().toString().matches("Cancel \\([1-9].*"));

        button.performClick();
        // the tab offers the download again, on a new button, once the service's download thread is done
        SampleRegion.waitFor(() -> "Download".equals(activity.downloadButton.getText().toString()));
        // Any looper on a thread of that name is drained so that the service's queued work
        // finishes before the files are checked.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("ServiceStartArguments")) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download", activity.downloadButton.getText().toString());
        File folder = app.getExternalFilesDir("");
        assertFalse(new File(folder, "offlineMap118.zip").exists());
        // After a cancel, neither the zip, nor the map file's folder, nor the unpacked folder may
        // remain.
        assertFalse(activity.getMapFile("offlineMap118").getParentFile().exists());
        assertFalse(new File(folder, "offlineMap118").exists());
    }

    @Test
    public void aCorruptArchiveEndsAsAFailedDownloadThatLeavesNoGraphBehind() throws Exception {
        OfflineMapActivity activity = openOfflineTab();
        File folder = app.getExternalFilesDir("");
        File zip = new File(folder, "offlineMap118.zip");
        server.slowDownHalfway("/files/118/maps/offlineMap118-v3.zip");
        activity.downloadButton.performClick();
        runDownloadService();
        // a stretch of the part already written goes bad on the storage while the rest comes in
        SampleRegion.waitFor(() -> zip.length() >= 10240);
        try (RandomAccessFile file = new RandomAccessFile(zip, "rw")) {
            // Zeroes the 5120 bytes from offset 5120, which is the second 5 KB of the part already
            // written.
            file.seek(5120);
            file.write(new byte[5120]);
        }

        // A failed archive has to end with the zip deleted and the button back to Download, and
        // the test waits for both.
        SampleRegion.waitFor(() -> !zip.exists() && "Download".equals(activity.downloadButton.getText().toString()));
        assertFalse(activity.getMapFile("offlineMap118").exists());
        assertFalse(new File(folder, "offlineMap118").exists());
    }

    @Test
    public void withoutPremiumTheOfflineTabCountsFreeUsesThenShowsTheBuyDialog() throws Exception {
        // the guide's own languages are en and ru: in German the offline map is paid
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMAN);
        try {
            MyPreferencesManager prefs = new MyPreferencesManager(app);
            // Runs uses 1 to 4, and the saved counter has to equal the number of the open after
            // each one.
            for (int use = 1; use < 5; use++) {
                openOfflineTab();
                assertEquals(use, prefs.loadIntPreferences("offline_map_show_calculate_counter"));
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (use == 1) {
                    assertEquals(app.getString(R.string.buy_access_or_use_it_free), shadowOf(dialog).getMessage().toString());
                    // On the first open the free button reads 4, and tapping it uses the free
                    // path.
                    assertEquals("Try for free (4)", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                }
            }
            // The fifth open is past the free uses, so the dialog left showing asks the user to
            // buy.
            openOfflineTab();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(R.string.click_buy), shadowOf(dialog).getMessage().toString());
        } finally {
            // The saved default is restored, so a failed assertion cannot leave German in place
            // for other tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void withTheMapInstalledAPointsShowOnMapOpensTheOfflineMapOfThePoint() throws Exception {
        OfflineMapActivity map = openOfflineTab();
        map.downloadButton.performClick();
        runDownloadService();
        // This test only needs the map file on disk, so it waits for that and not for the markers.
        SampleRegion.waitFor(() -> map.getMapFile("offlineMap118").exists());

        // offline, the point page of Prague Castle (as the map's info window opens it)
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ContactPageActivity page = Robolectric.buildActivity(NormalContactPageActivity.class, new Intent(app,
                NormalContactPageActivity.class).putExtra("id", 1).putExtra("server_id", "1001").putExtra("map_type", "Normal")
                .putExtra("title", "Prague Castle").putExtra("map_id", "1")).setup().get();
        // Consumes the activity started when the page was set up, so it is not mistaken for the
        // map that the click opens.
        shadowOf(page).getNextStartedActivity();
        AppDriver driver = new AppDriver();
        // Counts how many descriptors hold the map file open before the point's map opens, as the
        // baseline.
        int handles = openHandles(map.getMapFile("offlineMap118"));
        page.getRegisteredFragment(0).getView().findViewById(R.id.contact_page_fragment_show_on_map).performClick();
        Activity oneMap = driver.idle();
        assertEquals(SimpleOfflineMapActivity.class, oneMap.getClass());
        MapView mapView = (MapView) ((ViewGroup) oneMap.findViewById(R.id.simple_offline_map_container)).getChildAt(0);
        Layers layers = mapView.getLayerManager().getLayers();
        // The tile layer is at the bottom of the layers and the point's pin is on top, at the
        // Prague Castle latitude.
        assertTrue(layers.get(0) instanceof TileRendererLayer);
        Marker pin = (Marker) layers.get(layers.size() - 1);
        assertEquals(50.0911, pin.getLatLong().latitude, 1e-6);
        assertEquals(14.4016, mapView.getModel().mapViewPosition.getCenter().longitude, 1e-6);

        // back to the page: the point's map lets go of the map file
        oneMap.onBackPressed();
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // The lifecycle is finished by hand through destroy, because the release of the file is
        // checked only after destroy.
        device.callActivityOnPause(oneMap);
        device.callActivityOnStop(oneMap);
        device.callActivityOnDestroy(oneMap);
        // The count being back at the baseline means the point's map closed every handle it opened
        // on the file.
        assertEquals(handles, openHandles(map.getMapFile("offlineMap118")));
    }

    /** How many of this process's file descriptors hold the file open. */
    private static int openHandles(File file) throws Exception {
        int open = 0;
        // Lists the process's descriptor links under /proc, which only exists on Linux.
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            try {
                // Each descriptor counts 1 when its link target equals the file's canonical path,
                // so a path given differently still matches.
                open += Files.readSymbolicLink(descriptor.toPath()).equals(file.getCanonicalFile().toPath()) ? 1 : 0;
            } catch (IOException closed) {
                // closed while listed
            }
        }
        return open;
    }

    /** Runs the download the screen started, in the service instance it bound. */
    private void runDownloadService() throws Exception {
        // Polls until the screen has started the service with an intent that carries data, which
        // is the download request.
        SampleRegion.waitFor(() -> {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null && intent.getData() != null) {
                // Robolectric records the bind as a start too: the screen's one download runs once
                shadowOf(app).getNextStartedService();
                // Delivers the request with start id 1 and flags 0 to the service instance that
                // the screen is bound to.
                download.withIntent(intent).startCommand(0, 1);
                return true;
            }
            // Returning false keeps waitFor polling until the screen has made the request.
            return false;
        });
    }

    /**
     * Gathers the MyMarker layers in layer order; other overlay types are skipped, so the list
     * holds only the point pins.
     */
    public static List<MyMarker> markers(SuperMapActivity activity) {
        List<MyMarker> markers = new ArrayList<>();
        for (Layer layer : activity.mapOsmForgeFragment.mapView.getLayerManager().getLayers()) {
            if (layer instanceof MyMarker) {
                markers.add((MyMarker) layer);
            }
        }
        return markers;
    }
}
