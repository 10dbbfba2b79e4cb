/*
 * Checks the daily reminder alarm and its notification through the alarm and notification shadows.
 * Ad traffic is checked only through messages logged under the tag "Ads", plus the swipe count in
 * the interstitial stats.
 */
package com.peltetor.quoteoftheday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.peltetor.quoteoftheday.activities.quotes.content.QuoteManager;
import com.velneza.common.chartboost.InterstitialAdStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

/** Jobs 18 and 19: the daily reminder and the ads. */
@RunWith(RobolectricTestRunner.class)
public class ReminderAndAdsTest {

    /**
     * True if any message logged under "Ads" contains the given text.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("Ads").stream().anyMatch(item -> item.msg.contains(message));
    }

    @Test
    public void resumingSetsOneAlarmAtTheAbTimeWhichPostsTheDaysQuoteText() throws Exception {
        // After a plain start, a second activity is built, paused and resumed. The resume leaves
        // exactly one alarm, repeating daily at 9:00 local time and due later than now.
        AppRun.start();
        ActivityController<QuoteActivity> controller = Robolectric.buildActivity(QuoteActivity.class).setup();
        controller.pause().resume();
        Context context = controller.get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, time.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Sending the alarm's PendingIntent posts a notification carrying today's quote
        // notification text. The next resume removes all notifications.
        alarm.operation.send();
        AppRun.idleFor(100);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(QuoteManager.quoteForDateOffset(0).notificationText(), posted.extras.getString(Notification.EXTRA_TEXT));

        controller.pause().resume();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void theBannerIsRequestedAndSwipesAskForAnInterstitial() {
        QuoteActivity activity = AppRun.startAfterTutorial();
        assertTrue(logged("banner request made"));
        // Swipes alternate back and forward, at most six times, and stop once an interstitial
        // request is logged. The stats JSON then includes a swipes count.
        for (int swipe = 0; swipe < 6 && !logged("interstitial request made"); swipe++) {
            AppRun.swipe(activity, swipe % 2 == 0 ? 150 : -150, 0);
        }
        assertTrue(logged("interstitial request made"));
        assertTrue(InterstitialAdStats.getInterstitialAdStatusJSONDictionaryString().contains("\"swipes\":"));
    }
}
