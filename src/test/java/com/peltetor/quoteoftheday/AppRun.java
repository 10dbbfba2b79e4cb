package com.peltetor.quoteoftheday;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.peltetor.quoteoftheday.activities.quotes.content.QuoteManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as its host does, for the start and the tests: QuoteActivity started from the
 * manifest, touches and keys as the screen gets them, and waits on the main looper while
 * background tasks talk to the backend stand-in.
 */
public final class AppRun {
    private AppRun() {
    }

    /**
     * Starts the quote screen on a device that has an id, as every device has, and whose user has
     * granted the storage permission.
     */
    public static QuoteActivity start() {
        return startScreen().get();
    }

    /** As start(), for a test that takes the screen on through its lifecycle. */
    public static ActivityController<QuoteActivity> startScreen() {
        Application application = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7d1b4a60");
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(QuoteActivity.class).setup();
    }

    /** Starts the quote screen and lets the splash fade out; the tutorial counts as seen before. */
    public static QuoteActivity startAfterTutorial() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(Global.GENERAL_PREF, 0).edit().putBoolean(Global.TUTORIAL_SEEN, true).commit();
        QuoteActivity activity = start();
        idleFor(6000);
        return activity;
    }

    /** Idles the main looper until the condition holds or the time (ms of real time) runs out. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Lets the app's clock run on, as delayed posts and animations need. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static boolean todayDownloaded() {
        return QuoteManager.quotes().containsKey(MSDate.FAMDateString());
    }

    /** A finger drag across the screen by (dx, dy), then the snap. */
    public static void swipe(QuoteActivity activity, int dx, int dy) {
        int x = 160, y = 100;
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 4; step++) {
            touch(activity, MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4);
        }
        touch(activity, MotionEvent.ACTION_UP, x + dx, y + dy);
        idleFor(1000);
    }

    /** A tap in the middle of the view, as the screen hands it to the activity. */
    public static void tap(QuoteActivity activity, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0] + view.getWidth() / 2;
        int y = location[1] + view.getHeight() / 2;
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        idleFor(500);
    }

    private static void touch(QuoteActivity activity, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void key(QuoteActivity activity, int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idleFor(500);
    }
}
