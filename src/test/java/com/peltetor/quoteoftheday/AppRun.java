package com.peltetor.quoteoftheday;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.peltetor.quoteoftheday.activities.quotes.content.QuoteManager;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as its host does, for the start and the tests: QuoteActivity started from the
 * manifest, and waits on the main looper while background tasks talk to the backend stand-in.
 */
public final class AppRun {
    private AppRun() {
    }

    public static QuoteActivity startQuoteScreen() {
        return Robolectric.buildActivity(QuoteActivity.class).setup().get();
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
}
