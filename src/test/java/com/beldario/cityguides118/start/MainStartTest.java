/*
 * Robolectric tests of the launcher activity's routing at start. They check that the launcher
 * declared in the manifest is MainStart, and that both a first start and a start with a database
 * update requested go on to StartActivity. Only the first start is expected to schedule an alarm.
 */
package com.beldario.cityguides118.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.beldario.mapbinder.MyPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The manifest's launcher, opened with all resources linked. */
    private MainStart launch() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Resolving the real launch intent catches a manifest that names another launcher
        // activity.
        assertEquals(MainStart.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainStart.class, launcher).setup().get();
    }

    @Test
    public void firstStartGoesToTheDownloadAndSetsTheUpdateAlarm() {
        MainStart start = launch();

        assertTrue(start.isFinishing());
        assertEquals(StartActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A first start is expected to schedule at least one alarm.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void anAskedUpdateGoesToTheDownloadWithoutANewAlarm() {
        MyPreferencesManager mpm = new MyPreferencesManager(context);
        // A stored database hash plus the is_db_need_update flag make the app look already
        // installed but asked to update.
        mpm.saveStringPreferences("sqlite_hash_118", "123");
        mpm.saveIntPreferences("is_db_need_update", 1);
        MainStart start = launch();

        assertEquals(StartActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // On an update the app still downloads, but it schedules no new alarm.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
