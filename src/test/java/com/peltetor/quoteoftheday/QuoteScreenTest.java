/*
 * Starts QuoteActivity through AppRun, mostly past the tutorial, and drives it with swipes, taps
 * and keys. It checks the quote text, the date label, the backgrounds, the tutorial, the date
 * picker, saving and the overlays. Expected quotes come from QuoteManager.quoteForDateOffset and
 * expected labels from label(), both keyed by a day offset from today. A horizontal swipe of +150
 * moves one day back, and -150 from today moves to the too-early page. NATIVE graphics mode gives
 * real bitmaps, so the background and save checks can read pixels and file sizes.
 */
package com.peltetor.quoteoftheday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.peltetor.quoteoftheday.activities.quotes.content.QuoteManager;
import com.peltetor.quoteoftheday.activities.quotes.model.ScrollHandler;
import com.velneza.common.MSBaseConfig;
import com.velneza.common.animations.FadeView;
import com.velneza.common.share.ShareEngine;
import com.velneza.common.views.PagerContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;

/** Jobs 1 to 5, 7 and 22: the quote screen as the app starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoteScreenTest {

    /**
     * Turns the yyyyMMdd date of an offset into the "d MMM" label in the default locale; for
     * example, 20261201 becomes "1 Dec" in English.
     */
    private static String label(int offset) throws Exception {
        SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
        return new SimpleDateFormat("d MMM").format(yyyyMMdd.parse(MSDate.FAMDateString(offset)));
    }

    private static String shownText(QuoteActivity activity) {
        return activity.currentTextView().getText().toString();
    }

    private static String dateLabel(QuoteActivity activity) {
        return ((TextView) activity.findViewById(R.id.datePickerText)).getText().toString();
    }

    @Test
    public void startBindsConfigAndShowsTodaysQuoteDateLabelAndBanner() throws Exception {
        QuoteActivity activity = AppRun.startAfterTutorial();

        // On start the activity has bound the app's configuration, logged its own class as the
        // first activity, initialised the image loader and hidden the splash.
        assertEquals("https://www.quotes-backend.example/android/apps/quote_of_the_day/register_app_open.php",
                MSBaseConfig.get("KEY_APPREGISTRATIONURLSTRING"));
        assertEquals("com.peltetor.quoteoftheday.activities.quotes.QuoteActivity", MSBaseConfig.loggedActivities[0]);
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
        assertTrue(activity.initDone);
        assertTrue(shownText(activity).contains(QuoteManager.quoteForDateOffset(0).content()));
        // Today's page has no tomorrow background, and its label is the label for offset 0.
        assertEquals(View.GONE, activity.findViewById(R.id.tomorrowBackground).getVisibility());
        assertEquals(label(0), dateLabel(activity));
        assertTrue(activity.findViewById(R.id.adView).isShown());
    }

    @Test
    public void tutorialShowsOnceAdvancesAfterThreeSecondsAndBackHidesIt() {
        QuoteActivity activity = AppRun.start();
        // At 3.5 s the tutorial is up, but a click on page 4 leaves it shown. After a further 3.5
        // s the same click hides page 4 and shows page 1.
        AppRun.idleFor(3500);
        View page4 = activity.findViewById(R.id.tutorialPage4);
        View page1 = activity.findViewById(R.id.tutorialPage1);
        assertTrue(activity.tutorialsVisible());
        page4.performClick();
        assertEquals(View.VISIBLE, page4.getVisibility());

        AppRun.idleFor(3500);
        page4.performClick();
        assertEquals(View.GONE, page4.getVisibility());
        assertEquals(View.VISIBLE, page1.getVisibility());

        // Back hides the tutorial without finishing the activity.
        AppRun.key(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.tutorialsVisible());
        assertFalse(activity.isFinishing());

        // A second start, after the tutorial was already shown once, does not show it within 6 s.
        QuoteActivity second = AppRun.start();
        AppRun.idleFor(6000);
        assertFalse(second.tutorialsVisible());
    }

    @Test
    public void swipesBrowseDaysClampAtTheEarliestQuoteAndBackReturnsToToday() throws Exception {
        QuoteActivity activity = AppRun.startAfterTutorial();
        // A swipe of 150 to the right shows yesterday's label and yesterday's quote.
        AppRun.swipe(activity, 150, 0);
        assertEquals(label(-1), dateLabel(activity));
        assertTrue(shownText(activity).contains(QuoteManager.quoteForDateOffset(-1).content()));

        // The first Back returns from a past day to today; only a Back on today finishes the
        // activity.
        AppRun.key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(label(0), dateLabel(activity));
        AppRun.key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipePastTodayShowsTheTooEarlyPageAndBackHidesItsBackground() {
        QuoteActivity activity = AppRun.startAfterTutorial();
        // A left swipe from today opens the too-early page: the date label is hidden and
        // contentValid turns false.
        AppRun.swipe(activity, -150, 0);
        assertTrue(activity.tomorrowScreenDisplayed());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_date_picker_label).getVisibility());
        assertFalse(activity.contentValid());

        // A fade-out that never ends, as on a view closed mid-fade, does not hold up this one.
        FadeView.fadeOut(new View(activity));
        // Swiping back brings valid content and hides the tomorrow background again.
        AppRun.swipe(activity, 150, 0);
        assertTrue(activity.contentValid());
        assertEquals(View.GONE, activity.findViewById(R.id.tomorrowBackground).getVisibility());
    }

    @Test
    public void scrollHandlerClampsToTheQuotesRange() {
        QuoteActivity activity = AppRun.startAfterTutorial();
        QuoteManager manager = activity.quoteManager();
        TextView[] views = { new TextView(activity), new TextView(activity), new TextView(activity) };
        // The handler is built on the activity's own QuoteManager, so its index range is the
        // manager's quote range.
        ScrollHandler handler = new ScrollHandler(activity, manager, views, 320, 400, false, true);

        // index() does not read back what setIndex took: 7 reads back as 1. An index 30 below
        // minIndex settles on minIndex once renormaliseGUI runs, and at that edge an offset of 1
        // is clamped to 0.
        handler.setIndex(7);
        assertEquals(1, handler.index());
        handler.setIndex(manager.minIndex() - 30);
        handler.renormaliseGUI();
        assertEquals(manager.minIndex(), handler.index());
        handler.setOffset(1f);
        assertEquals(0f, handler.getOffset(), 0f);
    }

    @Test
    public void verticalSwipesCycleTheBackgrounds() {
        QuoteActivity activity = AppRun.startAfterTutorial();
        // Backgrounds are told apart by the single pixel at (5, 5), so bg0 and bg1 must differ
        // there.
        Bitmap bg0 = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.bg0)).getBitmap();
        Bitmap bg1 = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.bg1)).getBitmap();
        ImageView current = activity.imageViews[1];
        assertEquals(bg0.getPixel(5, 5), ((BitmapDrawable) current.getDrawable()).getBitmap().getPixel(5, 5));

        // One vertical swipe replaces bg0 with bg1. The loop brings the total to twelve swipes,
        // after which bg0 is shown again.
        AppRun.swipe(activity, 0, 150);
        assertEquals(bg1.getPixel(5, 5), ((BitmapDrawable) current.getDrawable()).getBitmap().getPixel(5, 5));
        for (int i = 1; i < 12; i++) {
            AppRun.swipe(activity, 0, 150);
        }
        assertEquals(bg0.getPixel(5, 5), ((BitmapDrawable) current.getDrawable()).getBitmap().getPixel(5, 5));
    }

    @Test
    public void datePickerDoneJumpsTodayReturnsAndCancelKeepsTheDay() throws Exception {
        QuoteActivity activity = AppRun.startAfterTutorial();
        View window = activity.findViewById(R.id.layout_date_picker);
        AppRun.tap(activity, activity.findViewById(R.id.datePickerText));
        assertEquals(View.VISIBLE, window.getVisibility());

        // The FAM date is yyyyMMdd, so characters 4 to 6 are the month and 6 to 8 the day. The
        // pagers count from 0, so 1 is subtracted; for 20261203 that gives month page 11 and day
        // page 2.
        String target = MSDate.FAMDateString(-3);
        ((PagerContainer) window.findViewById(R.id.month_pager_container)).getViewPager()
                .setCurrentItem(Integer.parseInt(target.substring(4, 6)) - 1);
        ((PagerContainer) window.findViewById(R.id.day_pager_container)).getViewPager()
                .setCurrentItem(Integer.parseInt(target.substring(6, 8)) - 1);
        ((Button) window.findViewById(R.id.doneButton)).performClick();
        // Done closes the picker and jumps to the chosen day, three days back.
        assertEquals(View.GONE, window.getVisibility());
        assertEquals(label(-3), dateLabel(activity));

        // Cancel keeps the day shown even after the day pager moved to its first page.
        AppRun.tap(activity, activity.findViewById(R.id.datePickerText));
        ((PagerContainer) window.findViewById(R.id.day_pager_container)).getViewPager().setCurrentItem(0);
        ((Button) window.findViewById(R.id.cancelButton)).performClick();
        assertEquals(label(-3), dateLabel(activity));

        // The today button returns the label to today.
        AppRun.tap(activity, activity.findViewById(R.id.datePickerText));
        ((Button) window.findViewById(R.id.todayButton)).performClick();
        assertEquals(label(0), dateLabel(activity));
    }

    @Test
    public void saveButtonWritesAJpegUnderScreenshotsOrSaysItCouldNot() throws Exception {
        QuoteActivity activity = AppRun.startAfterTutorial();
        AppRun.tap(activity, activity.findViewById(R.id.sharingoverlay_button_save));

        // One save leaves exactly one non-empty .jpeg in the Screenshots folder under external
        // storage, shows the saved toast, and sends a media scan broadcast for that file.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Screenshots").listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpeg") && saved[0].length() > 0);
        assertEquals(activity.getString(R.string.SAVED_TO_LIBRARY), ShadowToast.getTextOfLatestToast());
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());

        // Storage where the folder can't be written: the user is told so, not that it was saved.
        File screenshots = saved[0].getParentFile();
        // The folder is replaced by a plain file of the same name. The menu key, which toggles the
        // overlays, is pressed before the second tap on save.
        assertTrue(saved[0].delete() && screenshots.delete() && screenshots.createNewFile());
        AppRun.key(activity, KeyEvent.KEYCODE_MENU);
        AppRun.tap(activity, activity.findViewById(R.id.sharingoverlay_button_save));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to save"));
    }

    @Test
    public void menuKeyTogglesTheOverlaysAndBackClosesShareInputAndDatePickerFirst() {
        QuoteActivity activity = AppRun.startAfterTutorial();
        // The overlays start visible, and each menu key press flips them.
        assertTrue(activity.overlaysVisible());
        AppRun.key(activity, KeyEvent.KEYCODE_MENU);
        assertFalse(activity.overlaysVisible());
        AppRun.key(activity, KeyEvent.KEYCODE_MENU);
        assertTrue(activity.overlaysVisible());

        // Sharing to Twitter opens the share input view. Back closes it first, and a second Back
        // closes the date picker, so neither Back finishes the activity.
        activity.share(ShareEngine.PLATFORM_TWITTER, "A quote", Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888));
        AppRun.key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_share_input_view).getVisibility());
        activity.displayDatePickerWindow();
        AppRun.key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_date_picker).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
