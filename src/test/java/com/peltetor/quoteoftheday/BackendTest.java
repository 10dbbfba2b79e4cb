/*
 * Robolectric tests of the app's network paths: the quote download and its file cache, listener
 * cleanup when the quote screen closes, and the deal record shown on the tomorrow page. They also
 * cover an error answer from the deals server and the app-open registration that queues the mini
 * news popup. Tests that need the network poll the main looper through AppRun.waitFor rather than
 * sleeping. Results are read through QuoteManager, AppData, MarketingManager and ShadowDialog.
 */
package com.peltetor.quoteoftheday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltetor.quoteoftheday.activities.popups.PopupMiniNews;
import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.peltetor.quoteoftheday.activities.quotes.content.Quote;
import com.peltetor.quoteoftheday.activities.quotes.content.QuoteManager;
import com.peltetor.quoteoftheday.data.AppData;
import com.peltetor.quoteoftheday.data.DownloadAndParseJsonAppTask;
import com.velneza.common.abtesting.ABTestingManager;
import com.velneza.common.abtesting.content.CustomObjectInputStream;
import com.velneza.common.feedback.MarketingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;

/** Jobs 13, 14 and 15: what the app gets from its backend (the stand-in in stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    private static final String TODAY = MSDate.FAMDateString();

    @Test
    public void downloadedQuotesAreMergedIntoTheCacheAndListenersTold() throws Exception {
        boolean[] told = { false };
        // The listener is added before waiting, so a download that finishes during the wait is
        // seen.
        QuoteManager.addListener(() -> told[0] = true);
        assertTrue(AppRun.waitFor(AppRun::todayDownloaded, 20000));
        assertTrue(told[0]);
        assertTrue(QuoteManager.quotes().containsKey("20261201"));

        Context context = RuntimeEnvironment.getApplication();
        // The cache file is read back as the HashMap of quotes, which proves today's quote was
        // written to disk and not only held in memory.
        try (CustomObjectInputStream cache = new CustomObjectInputStream(context.openFileInput(QuoteManager.QUOTES_CACHE_FILE))) {
            assertTrue(((HashMap<String, Quote>) cache.readObject()).containsKey(TODAY));
        }
    }

    @Test
    public void aClosedQuoteScreenIsToldOfNoMoreData() throws Exception {
        ActivityController<QuoteActivity> screen = AppRun.startScreen();
        QuoteActivity activity = screen.get();
        // While the screen is open, the activity is registered with QuoteManager and exactly one
        // listener sits with AppData; after destroy, both are gone.
        assertTrue(ForgetEarlierTests.listeners(QuoteManager.class).contains(activity));
        assertEquals(1, ForgetEarlierTests.listeners(AppData.class).size());
        screen.pause().stop().destroy();
        assertFalse(ForgetEarlierTests.listeners(QuoteManager.class).contains(activity));
        assertTrue(ForgetEarlierTests.listeners(AppData.class).isEmpty());
    }

    @Test
    public void aCacheWrittenUnderAnotherLocaleIsDropped() {
        assertTrue(AppRun.waitFor(AppRun::todayDownloaded, 20000));
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            // update runs under a different default locale, and today's quote disappearing shows
            // that the cache from the earlier locale was discarded. The locale is restored in
            // finally so that later tests are unaffected.
            QuoteManager.update();
            assertFalse(QuoteManager.quotes().containsKey(TODAY));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void dealOfTheDayIsStoredAndShownOnTheTomorrowPage() {
        QuoteActivity activity = AppRun.startAfterTutorial();
        assertTrue(AppRun.waitFor(AppData::hasDataFull, 20000));
        // The string "0" is what AppData.get returns with nothing stored, as the error-answer test
        // checks, so a different value shows that a real title arrived.
        assertFalse(AppData.get(1, "appTitle").equals("0"));
        // A leftward drag of 150 pixels moves to the tomorrow page.
        AppRun.swipe(activity, -150, 0);

        View page = activity.findViewById(R.id.tomorrowView);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(AppData.get(TODAY, "appTitle"), ((TextView) page.findViewById(R.id.appTitle)).getText().toString());
        String current = AppData.get(TODAY, "appCurPrice");
        // A current price of 0.0 shows the free label instead of the number, and an original price
        // of 0.0 hides the appPrice view.
        assertEquals(current.equals("0.0") ? activity.getString(R.string.FREE_PRICE) : current,
                ((TextView) page.findViewById(R.id.appRedLabel)).getText().toString());
        assertEquals(AppData.get(TODAY, "appOrigPrice").equals("0.0") ? View.GONE : View.VISIBLE,
                page.findViewById(R.id.appPrice).getVisibility());
        assertTrue(AppRun.waitFor(() -> ((ImageView) page.findViewById(R.id.appIcon)).getDrawable() != null, 20000));

        activity.openAppDeal();
        // openAppDeal must start a VIEW intent on the stored link.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(AppData.get(TODAY, "appLink"), open.getDataString());
    }

    @Test
    public void anErrorAnswerEndsInTheFailPathWithNothingStored() {
        DownloadAndParseJsonAppTask task = new DownloadAndParseJsonAppTask();
        task.setListener(AppData.self);
        // The task runs directly with AppData as its listener; this query is answered with an
        // error, so nothing may be stored.
        task.execute(AppData.DEAL_JSON_URLSTRING + "?app=com.peltetor.quoteoftheday");
        assertTrue(AppRun.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED, 20000));
        assertFalse(AppData.hasDataPartialOrFull());
        assertEquals("0", AppData.get(TODAY, "appTitle"));
    }

    @Test
    public void appOpenIsRegisteredAndTheNamedMarketingViewOpensAfterTheDelay() throws Exception {
        QuoteActivity activity = AppRun.startAfterTutorial();
        assertTrue(AppRun.waitFor(() -> MarketingManager.pendingMarketingView != null, 20000));
        assertEquals(PopupMiniNews.class.getName(), MarketingManager.pendingMarketingView);
        assertTrue(new File(activity.getFilesDir(), ABTestingManager.AB_VALUES_CACHE_FILE).exists());
        // The registration log written by the server must carry the device id that AppRun set.
        String registrations = Files.readString(Path.of("stubs/server/logs/registrations.log"));
        assertTrue(registrations.contains("\tudid=5f3a9c2e7d1b4a60"));

        // Ten seconds of looper time let the marketing delay run out, after which the named popup
        // must be showing and counted as displayed today.
        AppRun.idleFor(10000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PopupMiniNews);
        assertTrue(MarketingManager.displayedToday());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.webview));
    }
}
