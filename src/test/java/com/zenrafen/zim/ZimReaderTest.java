/*
 * Robolectric tests of the guide reader activity. Each test starts a local content server and
 * installs the sample region, and each fetches the guide files through the app's settings screen
 * or its download service. The reader's web page is played by hand: fromPage calls the bridge's
 * onMessage as the page's script would, and toPage reads what the reader last loaded into the web
 * view. The tests cover the section lists on the main menu and in the reader, links and back, the
 * picture viewer, and switching language. They also cover a missing guide file and a file that
 * names no main page.
 */
package com.zenrafen.zim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.cityguides118.AppDriver;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.activities.ZimActivity;
import com.beldario.cityguides118.services.DownloadZimService;
import com.zenrafen.zim.views.ObservableWebView;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ZimReaderTest {

    /**
     * The application context, so the files the app downloads land in the same files directory the
     * tests inspect.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();
    private ContentServer server;

    @Before
    public void installRegion() throws Exception {
        // A fresh server runs for each test and is stopped by stopServer after it.
        server = ContentServer.start();
        SampleRegion.install(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Plays the page's side: a message as its script posts it to the bridge. */
    private static void fromPage(Activity reader, String type, String payload) throws Exception {
        // Fetches the object the reader registered with the web view under the name
        // "bridgeMessenger" and calls its onMessage by reflection. setAccessible lets the call go
        // through even where the class is not public.
        Object messenger = shadowOf(webView(reader)).getJavascriptInterface("bridgeMessenger");
        Method onMessage = messenger.getClass().getMethod("onMessage", String.class);
        onMessage.setAccessible(true);
        // The payload is spliced in unquoted, so callers must pass it as JSON text, for example
        // "{}" or an object literal.
        onMessage.invoke(messenger, "{\"type\":\"" + type + "\",\"payload\":" + payload + "}");
        // Running the main looper's queued work makes the reader's handling, and any message back
        // to the page, visible once this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ObservableWebView webView(Activity reader) {
        return reader.findViewById(R.id.zim_webview);
    }

    /** The last message the reader sent to its page. */
    private static String toPage(Activity reader) {
        // The tests read the reader's messages to the page from the web view's last loaded URL, so
        // only the latest message can be checked.
        return shadowOf(webView(reader)).getLastLoadedUrl();
    }

    private static long loaderThreads() {
        // Counts live threads named "Picasso-Dispatcher", the picture loader's dispatcher thread.
        // The viewer test compares this count before and after the viewer's life.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    private static String title(Activity reader) {
        return ((Toolbar) reader.findViewById(R.id.zim_toolbar)).getTitle().toString();
    }

    /**
     * Five level-2 sections with ids 1 to 5, in the order the reader's lists are expected to show
     * them.
     */
    private static final String SECTIONS = "{\"sequence\":1,\"sections\":["
            + "{\"id\":1,\"toclevel\":2,\"line\":\"Understand\",\"anchor\":\"Understand\"},"
            + "{\"id\":2,\"toclevel\":2,\"line\":\"Get in\",\"anchor\":\"Get_in\"},"
            + "{\"id\":3,\"toclevel\":2,\"line\":\"See\",\"anchor\":\"See\"},"
            + "{\"id\":4,\"toclevel\":2,\"line\":\"Eat\",\"anchor\":\"Eat\"},"
            + "{\"id\":5,\"toclevel\":2,\"line\":\"Sleep\",\"anchor\":\"Sleep\"}]}";

    /** The page, loaded, lists the main article's sections and places them 400 apart. */
    private static void listSections(Activity reader) throws Exception {
        fromPage(reader, "pageLoadComplete", SECTIONS);
        for (int id = 1; id <= 5; id++) {
            // Each section's place is 400 × id + 50 dp: 450, 850, 1250, 1650 and 2050 for ids 1 to
            // 5.
            fromPage(reader, "scrollToSection", "{\"sectionId\":" + id + ",\"scrollY\":" + (400 * id + 50) + "}");
        }
    }

    /** From the launcher: the drawer's Settings (the sample's tenth row), a long press on the vector map button. */
    private ListView downloadGuide() {
        ListView drawer = driver.launch().findViewById(R.id.main_left_menu);
        // Position 9 is the tenth row, Settings; the click goes through the adapter's own row
        // view, as a real tap would.
        drawer.performItemClick(drawer.getAdapter().getView(9, null, drawer), 9, 0);
        // The long press starts the guide download, and idling again lets it finish before the
        // files are checked.
        driver.idle().findViewById(R.id.settings_vector_button).performLongClick();
        driver.idle();
        return drawer;
    }

    /** On a screen of two pixels a dp: the page's places are in dp, the reader's scrolls in pixels. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void downloadedGuideListsItsSectionsOnTheMainMenuWhichOpenTheReaderThere() throws Exception {
        ListView drawer = downloadGuide();
        File zims = new File(context.getFilesDir(), "zim/118");
        assertTrue(new File(zims, "en.zim").length() > 1000);
        assertTrue(new File(zims, "ru.zim").length() > 1000);

        // the drawer's main menu: its guide block lists the main article's five sections and About
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        View guide = ((LinearLayout) driver.idle().findViewById(R.id.main_buttons_container)).getChildAt(0);
        Button title = guide.findViewById(R.id.menu_recycler_title);
        assertEquals("Travel guide", title.getText());
        RecyclerView sections = guide.findViewById(R.id.menu_recycler_view);
        // Six rows are expected: the five sections from the guide file plus About.
        assertEquals(6, sections.getAdapter().getItemCount());
        View getIn = sections.getChildAt(1);
        assertEquals("Get in", ((TextView) getIn.findViewById(R.id.menu_adapter_item_title)).getText());

        // its title opens the whole guide on its main article
        title.performClick();
        Activity reader = driver.idle();
        assertEquals(ZimActivity.class, reader.getClass());
        assertEquals("Prague", title(reader));
        fromPage(reader, "DOMLoaded", "{}");
        // After DOMLoaded the reader sends the main article as a displayFromZim message. The HTML
        // sits inside JSON, so its closing tag appears with an escaped slash.
        assertTrue(toPage(reader).contains("\"type\":\"displayFromZim\""));
        assertTrue(toPage(reader).contains("<b>Prague<\\/b> is the capital"));
        listSections(reader);

        // the strip: five sections and About; a tap scrolls to the section's place
        LinearLayout strip = reader.findViewById(R.id.zim_section_container);
        assertEquals(6, strip.getChildCount());
        strip.getChildAt(2).performClick();
        // At xhdpi 2400 pixels are 1200 dp, so the reader's scroll is in pixels while the page
        // reported dp.
        assertEquals(2400, webView(reader).getScrollY());

        // a row opens the reader at its section
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A real down-and-up sequence just inside the Get in row's top-left corner is
            // dispatched to the list, rather than calling performClick on the row.
            sections.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, getIn.getLeft() + 1, getIn.getTop() + 1, 0));
        }
        reader = driver.idle();
        // The new reader is opened at the Get in section, whose id is 2 in SECTIONS.
        assertEquals(2, reader.getIntent().getIntExtra("zim_id", 0));
        fromPage(reader, "DOMLoaded", "{}");
        listSections(reader);
        // The scroll to the section is checked only after a second of main-looper time has run.
        // Get in's place of 850 dp then gives (850 − 50) × 2 = 1600 pixels.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1600, webView(reader).getScrollY());
    }

    @Test
    public void linksGoAndComeBackPicturesOpenInTheViewerAndTheOtherLanguageReplacesTheGuide() throws Exception {
        // Starts the download service directly for both languages, without going through the
        // settings screen.
        context.startService(new Intent(context, DownloadZimService.class)
                .putExtra("langs", new String[]{"en", "ru"}).putExtra("appId", "118"));
        driver.idle();
        Activity reader = driver.start(new Intent(context, ZimActivity.class).putExtra("appId", "118"));
        fromPage(reader, "DOMLoaded", "{}");

        fromPage(reader, "linkClicked", "{\"href\":\"#See\"}");
        // A link to an anchor in the same page goes back to the page as handleReference, with the
        // anchor named without its "#".
        assertTrue(toPage(reader).contains("\"type\":\"handleReference\",\"payload\":{\"anchor\":\"See\"}"));
        // A wiki link loads the other article into the same reader and retitles it, and back
        // restores the Prague article.
        fromPage(reader, "linkClicked", "{\"href\":\"/wiki/Old_Town\",\"title\":\"Old Town\"}");
        assertEquals("Old Town", title(reader));
        assertTrue(toPage(reader).contains("medieval heart"));
        reader.onBackPressed();
        assertEquals("Prague", title(reader));
        assertTrue(toPage(reader), toPage(reader).contains("is the capital"));

        // a picture of the article: the viewer gets its address, the provider its bytes
        String picture = "content://com.beldario.cityguides118.offline/I/Charles_Bridge.png";
        fromPage(reader, "imageClicked", "{\"href\":\"" + picture + "\"}");
        driver.idle();
        // The viewer is the last intent the driver saw started.
        Intent viewer = driver.started.get(driver.started.size() - 1);
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(picture, viewer.getStringExtra("uri"));
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(picture))) {
            // 0x89 followed by 'P' are the first two bytes of the PNG signature, so the provider
            // serves the picture's raw file.
            assertEquals(0x89, in.read());
            assertEquals('P', in.read());
        }
        // the viewer, opened and closed again, takes its picture loader's thread with it
        long loaders = loaderThreads();
        ActivityController<ImageActivity> image = Robolectric.buildActivity(ImageActivity.class, viewer).setup();
        shadowOf(image.get()).clickMenuItem(android.R.id.home);
        image.pause().stop().destroy();
        SampleRegion.waitFor(() -> loaderThreads() == loaders);

        // the language sheet lists en and ru; ru reopens the reader on the Russian guide
        LinearLayout langs = reader.findViewById(R.id.choose_lang_container);
        assertEquals(2, langs.getChildCount());
        // Child 1 is the second language, ru; choosing it finishes this reader and opens a new one
        // on the Russian guide.
        langs.getChildAt(1).performClick();
        assertTrue(reader.isFinishing());
        reader = driver.idle();
        assertEquals("Прага", title(reader));
        fromPage(reader, "DOMLoaded", "{}");
        assertTrue(toPage(reader).contains("столица Чехии"));
    }

    @Test
    public void readerWithoutGuideFileSaysSoAndCloses() {
        // No download has run in this test, so the guide directory holds no file.
        Activity reader = Robolectric.buildActivity(ZimActivity.class,
                new Intent(context, ZimActivity.class).putExtra("appId", "118")).setup().get();
        assertEquals("No zim file in the directory", ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void guideFileNamingNoMainPageSaysSoAndOffersTheLanguages() throws Exception {
        context.startService(new Intent(context, DownloadZimService.class)
                .putExtra("langs", new String[]{"en", "ru"}).putExtra("appId", "118"));
        driver.idle();
        // the English file's header names no main page (index -1)
        try (RandomAccessFile en = new RandomAccessFile(new File(context.getFilesDir(), "zim/118/en.zim"), "rw")) {
            // Offset 64 of the ZIM header holds the main page index. writeInt is big-endian, but
            // -1 is four 0xFF bytes, so it reads the same in either byte order.
            en.seek(64);
            en.writeInt(-1);
        }
        Activity reader = driver.start(new Intent(context, ZimActivity.class).putExtra("appId", "118"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No main page in "));
        // Both languages are still offered, so another guide can be chosen.
        assertEquals(2, ((LinearLayout) reader.findViewById(R.id.choose_lang_container)).getChildCount());
    }
}
