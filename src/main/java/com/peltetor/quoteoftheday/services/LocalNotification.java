/*
 * Schedules one daily alarm at the hour and minute from Utils.notificationHour and
 * notificationMinute. As the receiver of that alarm, it posts a notification that carries the text
 * of the quote at date offset 0 and opens QuoteActivity when tapped. scheduleNotification has to
 * run before anything fires, and after that the alarm repeats each day.
 */
package com.peltetor.quoteoftheday.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltetor.quoteoftheday.R;
import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.peltetor.quoteoftheday.activities.quotes.content.QuoteManager;
import com.velneza.common.Utils;

import java.util.Calendar;

/**
 * The daily reminder: one repeating alarm at the A/B notification time, and the receiver that posts
 * the day's quote text when it fires.
 */
public class LocalNotification extends BroadcastReceiver {
    private static final String CHANNEL_ID = "daily_quote";
    /**
     * With one fixed id, each day's notification replaces the previous one if it is still showing.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Sets the alarm for the next notificationHour():notificationMinute(); the same PendingIntent
     * replaces the alarm of an earlier call.
     */
    public static void scheduleNotification(Context context) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, Utils.notificationHour());
        time.set(Calendar.MINUTE, Utils.notificationMinute());
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // A time already past today moves to tomorrow: called at 09:00 for 08:30, the first alarm
        // comes at 08:30 the next day. Without this step, a start time in the past would fire at
        // once.
        if (time.getTimeInMillis() <= System.currentTimeMillis()) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, LocalNotification.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarm);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel has to exist for the notification to post on platforms with channels;
        // creating it on each fire means no other code has to set it up first.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.NOTIFICATION_CHANNEL), NotificationManager.IMPORTANCE_DEFAULT));
        PendingIntent openApp = PendingIntent.getActivity(context, 0, new Intent(context, QuoteActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(QuoteManager.quoteForDateOffset(0).notificationText())
                .setContentIntent(openApp)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
