/*
 * Builds a notification whose tap launches the given activity intent, and shows it under one fixed
 * id, so each new notification replaces the one before. On Android O and above the channel is
 * registered on every build, before the builder uses its id. Below O the channel id is passed on,
 * but no channel is made.
 */
package com.beldario.cityguides118.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Builds the app's notifications; from Android O each one goes to its channel, created here with
 * the given name and importance.
 */
public class NotificationHelper {
    private static final int NOTIFICATION_ID = 1;
    private Context context;
    private NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A tap opens intent and removes the notification.
     */
    public Notification getNotification(String title, String text, Intent intent, String channelId, String channelName, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, importance));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT: an earlier pending intent for an equal intent
        // (extras are not compared) takes the new extras, so an older notification opens with the
        // newest ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
    }

    /**
     * Always id 1: a second call replaces the shown notification instead of adding one.
     */
    public void createNotification(String title, String text, Intent intent, String channelId, String channelName, int importance) {
        notificationManager.notify(NOTIFICATION_ID, getNotification(title, text, intent, channelId, channelName, importance));
    }
}
