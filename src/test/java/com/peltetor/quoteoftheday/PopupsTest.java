/*
 * Exercises the info, feedback, rating, marketing and mini news popups from a started
 * QuoteActivity. Each popup is read back as ShadowDialog's latest dialog. Sent feedback is checked
 * in a log file read from disk, not in the app, and the feedback tests poll for up to 15 seconds
 * for the toast or the log line. Each message ends in System.nanoTime(), so a line left in the log
 * by an earlier run cannot satisfy the check. Offline paths are reached by setting the active
 * network to null on ConnectivityManager's shadow.
 */
package com.peltetor.quoteoftheday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.peltetor.quoteoftheday.activities.popups.MVMiniNewsActivity;
import com.peltetor.quoteoftheday.activities.popups.PopupComments;
import com.peltetor.quoteoftheday.activities.popups.PopupFeedback;
import com.peltetor.quoteoftheday.activities.popups.PopupInfo;
import com.peltetor.quoteoftheday.activities.popups.PopupMiniNews;
import com.peltetor.quoteoftheday.activities.popups.PopupRate;
import com.peltetor.quoteoftheday.activities.popups.PopupRateStep2;
import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.velneza.common.feedback.MarketingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Jobs 10, 11, 12 and 16: the info menu, feedback, rating and mini news popups. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {
    /**
     * Resolved against the working directory of the test run.
     */
    private static final Path FEEDBACK_LOG = Path.of("stubs/server/logs/feedback.log");
    private static final String STORE_PAGE = "market://details?id=com.peltetor.quoteoftheday";

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A missing log reads as empty, so a check against it fails instead of throwing; an
     * IOException ends the test.
     */
    private static String feedbackLog() {
        try {
            return Files.exists(FEEDBACK_LOG) ? Files.readString(FEEDBACK_LOG, StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The feedback and comments popups share the editText and sendButton ids, so this helper
     * serves both.
     */
    private static void send(Dialog popup, String message) {
        ((EditText) popup.findViewById(R.id.editText)).setText(message);
        popup.findViewById(R.id.sendButton).performClick();
    }

    @Test
    public void infoMenuOpensTheTutorialAndTheFeedbackPopup() {
        QuoteActivity activity = AppRun.startAfterTutorial();
        // The button1 tap opens PopupInfo, whose tutorial button makes the tutorial visible again.
        AppRun.tap(activity, activity.findViewById(R.id.button1));
        assertTrue(latest() instanceof PopupInfo);
        latest().findViewById(R.id.tutorialButton).performClick();
        assertTrue(activity.tutorialsVisible());

        // Hides that tutorial and opens the info popup directly before moving on to feedback.
        activity.hideTutorials();
        activity.displayInfoPopup();
        latest().findViewById(R.id.feedbackButton).performClick();
        assertTrue(latest() instanceof PopupFeedback);

        // With no active network, the feedback button leaves PopupInfo as the latest dialog and
        // only shows the connection-required toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.displayInfoPopup();
        latest().findViewById(R.id.feedbackButton).performClick();
        assertTrue(latest() instanceof PopupInfo);
        assertEquals(activity.getString(R.string.CONNECTION_REQUIRED_MESSAGE), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsPostedToTheServerAndABlankMessageIsNot() {
        QuoteActivity activity = AppRun.startAfterTutorial();
        activity.displayFeedback();
        Dialog popup = latest();
        // A message of only spaces counts as empty: the toast says so and the popup stays open.
        send(popup, "   ");
        assertEquals(activity.getString(R.string.Message_is_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());

        String message = "Lovely quotes " + System.nanoTime();
        send(popup, message);
        // The Saved toast is polled for rather than read at once. The log line then shows an empty
        // rating field before the message, because this popup sends no stars.
        assertTrue(AppRun.waitFor(() -> activity.getString(R.string.Saved_).equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(feedbackLog().contains("rating=\tmessage=" + message));
    }

    @Test
    public void rateYesOpensTheStorePageAndNoSendsStarsAndComment() {
        QuoteActivity activity = AppRun.startAfterTutorial();
        activity.displayRatePopup();
        // Yes leads to the second rating step, whose rate button starts a view intent for the
        // app's store page.
        latest().findViewById(R.id.yesButton).performClick();
        assertTrue(latest() instanceof PopupRateStep2);
        latest().findViewById(R.id.rateButton).performClick();
        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());

        activity.displayRatePopup();
        // No leads to the comments popup. A rating of 4 is logged as "rating=4.0" in front of the
        // message.
        latest().findViewById(R.id.noButton).performClick();
        Dialog comments = latest();
        assertTrue(comments instanceof PopupComments);
        ((RatingBar) comments.findViewById(R.id.rating)).setRating(4);
        String message = "Needs more quotes " + System.nanoTime();
        send(comments, message);
        assertTrue(AppRun.waitFor(() -> feedbackLog().contains("rating=4.0\tmessage=" + message), 15000));
    }

    @Test
    public void marketingManagerOpensAPopupOrAnActivityByItsName() {
        QuoteActivity activity = AppRun.startAfterTutorial();
        // Reset comes before each schedule, so the second view starts from a clean manager after
        // the first one was marked as displayed today.
        MarketingManager.reset();
        MarketingManager.scheduleMarketingView(PopupRate.class.getName());
        MarketingManager.triggerMarketingViewImmediately(activity);
        assertTrue(latest() instanceof PopupRate);
        assertTrue(MarketingManager.displayedToday());

        MarketingManager.reset();
        // A scheduled name that is an Activity class is started as an activity instead of being
        // shown as a dialog.
        MarketingManager.scheduleMarketingView(MVMiniNewsActivity.class.getName());
        MarketingManager.triggerMarketingViewImmediately(activity);
        assertEquals(MVMiniNewsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void miniNewsPageIsAskedForThisDeviceAndYesOpensTheStorePage() {
        QuoteActivity activity = AppRun.startAfterTutorial();
        // The model is set before the popup is built so that it appears in the URL, with its
        // spaces encoded as "+".
        ShadowBuild.setModel("Pixel 7 Pro");
        new PopupMiniNews(activity);
        Dialog popup = latest();
        String url = shadowOf((WebView) popup.findViewById(R.id.webview)).getLastLoadedUrl();
        // The popup asks for a Normal size page of 320 by 470 with fullscreen=0 and lang=en, and
        // the URL ends with today's FAM date string.
        assertTrue(url.startsWith(MarketingManager.MININEWSURLSTRING + "?size=Normal&width=320&height=470&"));
        assertTrue(url.contains("&device=Pixel+7+Pro&fullscreen=0&lang=en&") && url.endsWith("&date=" + MSDate.FAMDateString()));
        popup.findViewById(R.id.yesButton).performClick();
        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());

        // Built as an activity of its own, the same page is requested with fullscreen=1.
        Activity news = Robolectric.buildActivity(MVMiniNewsActivity.class).setup().get();
        assertTrue(shadowOf((WebView) news.findViewById(R.id.webview)).getLastLoadedUrl().contains("&fullscreen=1&"));
        // Offline, the yes button shows the third-party connection toast and finishes the activity
        // instead of opening the store.
        shadowOf((ConnectivityManager) news.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        news.findViewById(R.id.yesButton).performClick();
        assertEquals(news.getString(R.string.NO_CONNECTION_THIRD_PARTY), ShadowToast.getTextOfLatestToast());
        assertTrue(news.isFinishing());
    }
}
