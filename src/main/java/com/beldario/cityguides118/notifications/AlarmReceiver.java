/*
 * Handles the app's alarm action and boot, quick-boot, reboot and package-replaced broadcasts by
 * re-arming the next day's alarm and, on one weekday chosen by the device language, starting
 * NewMapOrDbService to check for updates. Sunday is chosen for a Russian locale and Monday
 * otherwise. The private helpers cycle a stored counter and build a notification that opens a
 * given intent.
 */
package com.beldario.cityguides118.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.analytics.Tracker;
import com.beldario.cityguides118.R;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.NotificationHelper;

import java.util.Calendar;
import java.util.Locale;

public class AlarmReceiver extends BroadcastReceiver {

    final int REQUEST_CODE = 45323;
    final int NOTIFICATION_ID = 3444;
    private static String CHANNEL_UPDATE = "channel_update";

    final String LOG_TAG = "AlarmReceiver";

    AlarmHelper alarmHelper;

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        // Device reboot clears AlarmManager alarms, so the boot actions restore the daily chain
        // alongside the alarm's own firing.
        if(AlarmHelper.ALARM_ACTION.equals(action) || action.equals("android.intent.action.BOOT_COMPLETED") || action.equals("android.intent.action.QUICKBOOT_POWERON") || action.equals("android.intent.action.REBOOT") || action.equals("android.intent.action.MY_PACKAGE_REPLACED")) {
            alarmHelper = new AlarmHelper(context);
            // Re-arming happens before the weekday check so the chain continues every day, not
            // only on the day the service starts.
            alarmHelper.setNextDayTask();// set next task

            Calendar calendar = Calendar.getInstance();
            // DAY_OF_WEEK returns Calendar constants, so it compares directly with SUNDAY or
            // MONDAY; the check uses the moment the broadcast arrives.
            int currDay = calendar.get(Calendar.DAY_OF_WEEK);
            // The default locale's language code picks the weekly day: "ru" gives Sunday, anything
            // else Monday.
            String appLanguage = Locale.getDefault().getLanguage();
            boolean isRussian = false;
            if (appLanguage.equals("ru")) {
                isRussian = true;
            }
            int dayToSend;
            if (isRussian) {
                dayToSend = Calendar.SUNDAY;// воскресенье
            } else {
                dayToSend = Calendar.MONDAY;// понедельник
            }
            MyPreferencesManager myPreferencesManager = new MyPreferencesManager(context);
            NotificationHelper notificationHelper = new NotificationHelper(context);

            if (currDay == dayToSend) {
                startService(context, NewMapOrDbService.class);
            }
        }
    }

    private void startService(Context context, Class<?> cls) {
        // From Android O a service started from the background must be started as foreground and
        // must then call startForeground promptly, which NewMapOrDbService does in onCreate.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, cls));
        } else {
            context.startService(new Intent(context, cls));
        }
    }

    private void notificationManagerForGuide(Context context, Tracker tracker) {
        MyPreferencesManager myPreferencesManager = new MyPreferencesManager(context);
        // The stored counter cycles 0 through 10: at 10 it resets to 0, otherwise it increments,
        // so 9 becomes 10 and 10 becomes 0.
        int counter = myPreferencesManager.loadIntPreferences("notification_counter");
        if(counter == 10) {
            counter = 0;
        } else {
            counter ++;
        }
        myPreferencesManager.saveIntPreferences("notification_counter", counter);

        "".equals("");
    }

    private void generateNotification(Context context, String title,
                                     String message, Intent resultIntent) {
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, REQUEST_CODE, resultIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Resources res = context.getResources();

        // The title defaults to the info_error string and is overwritten only when a non-null
        // title is given; a null message leaves the notification with no body text.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.icon))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(res.getString(R.string.info_error));


        if(title!=null) {
            builder.setContentTitle(title);
        }
        if(message!=null) {
            builder.setContentText(message);
        }

        Notification notification = builder.build();

        // The fixed NOTIFICATION_ID makes each new notification replace the one shown before.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }


}
