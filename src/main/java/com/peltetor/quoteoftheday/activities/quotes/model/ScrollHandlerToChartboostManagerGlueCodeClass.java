/*
 * Counts swipes reported through dateOffsetHasChanged and, with string values in default shared
 * preferences, decides when InterstitialADs shows an ad. The counter starts at -3, so the first
 * notification makes it -2 and resets "count" and "checkbit". While the counter is from -2 to 1,
 * each call raises "count" and starts a thread that lowers it 15 seconds later. A thread that
 * brings it to zero posts to the handler, which shows an ad if the app is in front and
 * "first_time" is "true". At exactly 2 the ad is shown directly if "checkbit" is 0.
 */
package com.peltetor.quoteoftheday.activities.quotes.model;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.peltetor.quoteoftheday.InterstitialADs;
import com.velneza.common.Utils;
import com.velneza.common.abtesting.ABTestingManager;
import com.velneza.common.chartboost.InterstitialAdStats;

public class ScrollHandlerToChartboostManagerGlueCodeClass extends Activity implements ScrollHandlerListener {

    /**
     * Starts at -3 so the first swipe brings it to -2, which triggers the preference reset below.
     */
    private int scrollsSinceLastInterstitial = -3;
    public Handler mHandler;
    Activity activity;
    Thread thread;
    private int TimeCounter = 0;


    Message msg = new Message();

    /**
     * Runs on the looper of the thread that built this object. Message arg1 == 1 means a timer
     * found the app idle. After a shown ad, "checkbit" is stored as "1", so the direct show at
     * swipe count 2 no longer fires.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (msg.arg1 == 1) {
                Log.v("Test", "Ads Call");
                String firstTime = loadSavedPreferences(activity.getApplicationContext(), "first_time");

                if (isAppInForeground()) {
                    if (firstTime.equalsIgnoreCase("true")) {
                        new InterstitialADs().loadAndShow(activity);
                        savePreferences("checkbit", "1", activity.getApplicationContext());
                    }
                }

            }
            return false;
        }
    });

    public ScrollHandlerToChartboostManagerGlueCodeClass(final Activity _activity) {
        this.activity = _activity;
    }

    public final String TAG() {
        return "ScrollHandlerToChartboostManagerGlueCodeClass";
    }

    @Override
    public void dateOffsetHasChanged(int newOffset) {
        InterstitialAdStats.logSwipe();
        this.scrollsSinceLastInterstitial++;
        Utils.DLog.e(TAG(), "Assigned value:" + ABTestingManager.getValueFor("numSwipesBeforeInterstitial") + " scrolls:" + this.scrollsSinceLastInterstitial);
        Log.v("Test", "Swiped " + this.scrollsSinceLastInterstitial);

        // Only records an attempt against the A/B tested threshold; showing is decided separately
        // below.
        if (this.scrollsSinceLastInterstitial >= ABTestingManager.getValueFor("numSwipesBeforeInterstitial")) {
            InterstitialAdStats.logAttempt();
        }

        if (this.scrollsSinceLastInterstitial == 2) {
            if (Integer.parseInt(loadSavedPreferences(activity.getApplicationContext(), "checkbit")) == 0
                    && loadSavedPreferences(activity.getApplicationContext(), "first_time").equalsIgnoreCase("true"))
                new InterstitialADs().loadAndShow(activity);

        }

        // Runs before the counting block, so the first swipe's increment below starts from a fresh
        // "count" of 0.
        if (this.scrollsSinceLastInterstitial == -2) {
            savePreferences("count", "0", activity.getApplicationContext());
            savePreferences("checkbit", "0", activity.getApplicationContext());
        }

        // A new thread is built on every call but only started while the counter is from -2 to 1.
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(15000);
                    // Each timer undoes its own increment. Example: the first swipe raises "count"
                    // from 0 to 1. If no swipe follows within 15 seconds, this thread brings it to
                    // 0 and posts the message. With a second swipe in time, the count goes 2, 1,
                    // 0, so only the later timer posts.
                    int value = Integer.parseInt(loadSavedPreferences(activity.getApplicationContext(), "count")) - 1;
                    savePreferences("count", value + "", activity.getApplicationContext());
                    Log.v("Test", "" + "Value :" + value);
                    if (value == 0) {
                        if (scrollsSinceLastInterstitial < 2) {
                            msg.arg1 = 1;
                            handler.sendMessage(msg);
                            // Storing 1 after posting leaves "count" one above the pending timers.
                            savePreferences("count", "1", activity.getApplicationContext());
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        if (this.scrollsSinceLastInterstitial >= -2 && this.scrollsSinceLastInterstitial < 2) {

            Log.v("Test", "Thread Started");

            int value = Integer.parseInt(loadSavedPreferences(activity.getApplicationContext(), "count")) + 1;

            Log.v("Test", "" + "Value " + value);

            savePreferences("count", value + "", activity.getApplicationContext());

            thread.start();
        }
    }

    /**
     * Reads this process's importance; foreground or visible both count as in front.
     */
    private boolean isAppInForeground() {
        ActivityManager.RunningAppProcessInfo m = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(m);
        if ((m.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                || (m.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
            return true;
        }
        return false;
    }

    /**
     * Reads a string from the default shared preferences, with an empty string as the default.
     */
    public static String loadSavedPreferences(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(key, "");
    }


    /**
     * apply() writes in the background without waiting for the disk.
     */
    private void savePreferences(String key, String value, Context mContext) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
