/*
 * Tests NewMapOrDbService, which checks the content server for a newer region database or offline
 * map and posts a notice on the "channel_new" channel when one is announced. Tapping the notice
 * opens SettingsActivity, and the update or renew control there fetches the new data. A separate
 * test sends a boot broadcast and checks that the next alarm falls on the following day.
 */
package com.beldario.cityguides118.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beldario.cityguides118.AppDriver;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.activities.MainActivity;
import com.beldario.cityguides118.map_module.UnZipService;
import com.beldario.cityguides118.preferences.SettingsActivity;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void startServer() {
        server = ContentServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The update notices posted (the service's own foreground one left out). */
    private List<Notification> notices() {
        List<Notification> notices = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            // Only notices on this channel are counted, so the service's foreground notification
            // does not affect the counts.
            if ("channel_new".equals(n.getChannelId())) {
                notices.add(n);
            }
        }
        return notices;
    }

    @Test
    public void newerDatabaseOnTheServerIsNoticedAndTheNoticeLeadsToItsUpdate() {
        AppDriver driver = new AppDriver();
        driver.launch();
        context.startService(new Intent(context, NewMapOrDbService.class));
        driver.idle();
        // Before anything newer is announced, a run of the service must post no notice.
        assertEquals(0, notices().size());

        server.announceNewerDatabase("118");
        context.startService(new Intent(context, NewMapOrDbService.class));
        driver.idle();
        assertEquals(1, notices().size());
        Notification notice = notices().get(0);
        assertEquals(context.getString(R.string.new_version_db_is_available),
                notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // getSavedIntent unwraps the PendingIntent, so the target screen can be checked and
        // started without sending it.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(SettingsActivity.class.getName(), tap.getComponent().getClassName());
        SettingsActivity settings = (SettingsActivity) driver.start(tap);
        View update = settings.findViewById(R.id.settings_update_db);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        // The update ends on MainActivity, which driver.idle() returns as the current activity.
        assertEquals(MainActivity.class, driver.idle().getClass());
        String hash = server.databaseHash("118");
        // The request path carries the first eight characters of the database hash, and the count
        // covers every fetch of that path since the server started.
        assertEquals(2, server.requests("/files/118/sqlite/" + hash.substring(0, 8) + "/en/main.sqlite").size());
    }

    @Test
    public void newerMapOnTheServerIsNoticedAndTheNoticeLeadsToItsUpdate() throws Exception {
        AppDriver driver = new AppDriver();
        driver.launch();
        // the region's offline map installed as the map screens unpack it
        try (InputStream zip = new URL("http://files.example/files/118/maps/offlineMap118.zip").openStream()) {
            // The zip is placed in the external files directory, and UnZipService is then given
            // its name without the extension.
            Files.copy(zip, new File(context.getExternalFilesDir(""), "offlineMap118.zip").toPath());
        }
        Robolectric.buildService(UnZipService.class, new Intent().putExtra("mapFileName", "offlineMap118"))
                .create().startCommand(0, 1);
        // it unzips on a pool thread
        driver.idle();

        server.announceNewerMap("118");
        context.startService(new Intent(context, NewMapOrDbService.class));
        driver.idle();
        assertEquals(1, notices().size());
        Notification notice = notices().get(0);
        assertEquals(context.getString(R.string.new_offline_map_is_available),
                notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notice for the map leads to the settings screen too.
        SettingsActivity settings = (SettingsActivity) driver.start(shadowOf(notice.contentIntent).getSavedIntent());
        TextView button = settings.findViewById(R.id.settings_vector_button);
        // The vector button reads renew while a newer map is waiting, and it reads delete once the
        // update has installed it.
        assertEquals(context.getString(R.string.renew), button.getText().toString());
        button.performClick();
        driver.idle();
        assertEquals(context.getString(R.string.default_delete), button.getText().toString());
    }

    @Test
    public void bootSetsTheAlarmForTheNextDayAgain() {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Tomorrow is taken with Calendar.add, so the check still holds across the turn of the
        // year.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(16, at.get(Calendar.HOUR_OF_DAY));
        // The hour must be 16, while the minute is only bounded above.
        assertTrue(at.get(Calendar.MINUTE) <= 45);
    }
}
