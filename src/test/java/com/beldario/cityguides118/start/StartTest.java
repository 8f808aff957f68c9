/*
 * End-to-end start-up tests run against a local content server. They follow the activity chain
 * from the launcher through the database download to the main menu, and cover the preferences that
 * record the installed database. They also cover recovery after a failed database download and
 * after a failed fetch of guide relations, and the redownload triggered by the update flag. Each
 * test gets a fresh server, so request counts start at zero.
 */
package com.beldario.cityguides118.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.beldario.cityguides118.AppDriver;
import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.activities.MainActivity;
import com.beldario.cityguides118.binder_module.BinderService;
import com.beldario.cityguides118.database.MarkersTable;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.mapbinder.MyPreferencesManager;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final MyPreferencesManager mpm = new MyPreferencesManager(context);
    private ContentServer server;

    @Before
    public void startServer() {
        server = ContentServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The request path embeds the first eight characters of the server's hash for region 118, so a
     * hash starting abcdef01 gives /files/118/sqlite/abcdef01/en/main.sqlite.
     */
    private int databaseDownloads() {
        String hash = server.databaseHash("118");
        return server.requests("/files/118/sqlite/" + hash.substring(0, 8) + "/en/main.sqlite").size();
    }

    @Test
    public void firstStartInstallsTheDatabaseAndOpensTheMainMenu() throws Exception {
        AppDriver driver = new AppDriver();
        Activity screen = driver.launch();

        assertEquals(MainActivity.class, screen.getClass());
        // The list of started classes is edited in place below, so the driver's list is expected
        // to be a mutable copy.
        List<String> started = driver.startedClasses();
        // the start also fetches the guide relations of the map's other-guide card
        assertTrue(started.remove(BinderService.class.getName()));
        // The relations file is written in the background, so the test polls for it instead of
        // checking once.
        SampleRegion.waitFor(() -> new File(context.getFilesDir(), "relations.json").exists());
        // Only the first four starts are compared, so any activities or services started later do
        // not affect the order check.
        assertEquals(Arrays.asList(MainStart.class.getName(), StartActivity.class.getName(),
                CopyDatabaseService.class.getName(), MainActivity.class.getName()), started.subList(0, 4));
        assertTrue(screen.getIntent().getBooleanExtra("is_new_from_start", false));
        // The stored hash matches the one served, which is what lets a later start skip the
        // download.
        assertEquals(server.databaseHash("118"), mpm.loadStringPreferences("sqlite_hash_118"));
        // The installed database file is opened directly to confirm that it contains the markers
        // table.
        assertTrue(new MarkersTable(context, new Settings().getDbFileName(context, "118", "test")).isTableExists());
        // the update notice compares these two: quiet for the database just installed
        assertEquals(mpm.loadStringPreferences("db_build_date_server_118"),
                String.valueOf(new Helper(context).getDbUpdateSeconds("118")));
    }

    @Test
    public void aFirstStartWhoseDatabaseDownloadFailsOpensTheMainMenuOnce() {
        String hash = server.databaseHash("118");
        // Only the first request to the database path fails; a retry would succeed.
        server.failOnce("/files/118/sqlite/" + hash.substring(0, 8) + "/en/main.sqlite");
        AppDriver driver = new AppDriver();
        assertEquals(MainActivity.class, driver.launch().getClass());
        // Even with the failed download the main menu must open exactly once, not once per
        // attempt.
        assertEquals(1, Collections.frequency(driver.startedClasses(), MainActivity.class.getName()));
    }

    @Test
    public void guideRelationsAnsweredWithAnErrorAreFetchedAgainAtTheNextStart() throws Exception {
        String relations = "/appsRelations/api/getList/module/35561/v/1/";
        // The first answer for the relations endpoint is an error, and later answers are normal.
        server.failOnce(relations);
        new AppDriver().launch();
        // Exactly one request is made during the first start, so the failure is not retried within
        // that start.
        assertEquals(1, server.requests(relations).size());

        new AppDriver().launch();
        File saved = new File(context.getFilesDir(), "relations.json");
        // The second start must make a second request and save its answer; both are polled because
        // the fetch runs in the background.
        SampleRegion.waitFor(() -> server.requests(relations).size() == 2 && saved.exists());
        assertTrue(FileUtils.readFileToString(saved).contains("\"id\":\"com.beldario.cityguides118\""));
    }

    @Test
    public void secondStartGoesStraightToTheMainMenuUntilAnUpdateIsAsked() {
        new AppDriver().launch();

        AppDriver driver = new AppDriver();
        assertEquals(MainActivity.class, driver.launch().getClass());
        List<String> started = driver.startedClasses();
        started.remove(BinderService.class.getName());
        // With the database already installed, StartActivity is skipped and the main menu follows
        // the launcher directly.
        assertEquals(Arrays.asList(MainStart.class.getName(), MainActivity.class.getName()), started.subList(0, 2));
        // Still one download in total: the second start reused the installed database.
        assertEquals(1, databaseDownloads());

        // what Settings' "update DB" button sets: the same database is fetched again
        mpm.saveIntPreferences("is_db_need_update", 1);
        // The stored hash 123 no longer matches the server's, so the same database is downloaded
        // again.
        mpm.saveStringPreferences("sqlite_hash_118", "123");
        Activity screen = new AppDriver().start(new Intent(context, StartActivity.class));
        assertTrue(screen.getIntent().getBooleanExtra("is_old_from_start", false));
        assertEquals(2, databaseDownloads());
        // After the redownload the real hash is stored again and the update flag is cleared to 0.
        assertEquals(server.databaseHash("118"), mpm.loadStringPreferences("sqlite_hash_118"));
        assertEquals(0, mpm.loadIntPreferences("is_db_need_update"));
    }
}
