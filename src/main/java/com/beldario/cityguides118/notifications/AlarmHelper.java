/*
 * Schedules one broadcast to AlarmReceiver at a randomized time between 16:00 and about 16:46 on
 * the following day. Each call builds the same PendingIntent, identified by a fixed request code
 * and action, so scheduling again replaces any alarm already set rather than adding a second. The
 * receiver calls setNextDayTask each time it fires, which keeps the chain going daily.
 */
package com.beldario.cityguides118.notifications;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

public class AlarmHelper {

    private final String LOG_TAG = "AlarmHelper";

    private AlarmManager alarmManager;

    private Context context;

    private final int pendingIntentId = 146;

    public static String ALARM_ACTION = "com.beldario.alarm_action";

    public AlarmHelper(Context context) {
        Log.d(LOG_TAG, "Constructor call");
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.context = context;
    }

    private PendingIntent getPendingIntent() {
        Intent intentAlarm = new Intent(context, AlarmReceiver.class);
        intentAlarm.setAction(ALARM_ACTION);
        return PendingIntent.getBroadcast(context, pendingIntentId, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 16);
        // randInt is inclusive at both ends, so minutes range 0 to 45 and seconds 0 to 60; a
        // second of 60 rolls over in the lenient Calendar, e.g. 16:45:60 becomes 16:46:00.
        calendar.set(Calendar.MINUTE, randInt(0, 45));
        calendar.set(Calendar.SECOND, randInt(0, 60));
        // Adding one to DAY_OF_WEEK advances the date by one day, so the alarm always lands
        // tomorrow even if today's 16:00 has not yet passed.
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        return calendar;
    }

    public void setNextDayTask() {
        Log.d(LOG_TAG, "setNextDayTask call");
        Calendar calendar = getCalendar();
        PendingIntent pendingIntent = getPendingIntent();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            setAlarmFromKitkat(alarmManager, calendar.getTimeInMillis(), pendingIntent);
        }
        Log.d(LOG_TAG, "Set alarm at: " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ", " + calendar.get(Calendar.DAY_OF_WEEK));
    }

    @TargetApi(19)
    private void setAlarmFromKitkat(AlarmManager manager, long timeInMillis, PendingIntent pendingIntent) {
        manager.setExact(AlarmManager.RTC, timeInMillis, pendingIntent);
    }

    private int randInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }


}
