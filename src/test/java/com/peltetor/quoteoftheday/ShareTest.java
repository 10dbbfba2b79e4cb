/*
 * Each test drives QuoteActivity through AppRun as a user would, starting with the tutorial
 * already seen and the splash gone, then checks what the app hands to Android: intents, toasts,
 * dialogs and the share input view. Started intents are read from Robolectric's queue, and each
 * getNextStartedActivity call takes one out. A later null therefore means that nothing new was
 * started. The expected text is always built from the quote at date offset 0, so it is today's
 * quote.
 */
package com.peltetor.quoteoftheday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.peltetor.quoteoftheday.activities.quotes.content.Quote;
import com.peltetor.quoteoftheday.activities.quotes.content.QuoteManager;
import com.peltetor.quoteoftheday.activities.quotes.content.ShareManager;
import com.velneza.common.activities.ChooseMailClientActivity;
import com.velneza.common.share.ShareEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/** Jobs 6, 17, 20 and 21: sharing the quote as a picture. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Expects a chooser wrapping an ACTION_SEND whose text is the quote's content, one space, then
     * its author, and which carries the picture as EXTRA_STREAM. It takes that intent off the
     * queue.
     */
    private static void assertQuoteShared(QuoteActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Quote quote = QuoteManager.quoteForDateOffset(0);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(quote.content() + " " + quote.author(), send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareButtonOpensTheChooserWithThePictureAndTextOrSaysItCouldNot() {
        QuoteActivity activity = AppRun.startAfterTutorial();
        AppRun.tap(activity, activity.findViewById(R.id.sharingoverlay_button_share));
        assertQuoteShared(activity);

        // A media store that can't take the next picture, as when storage is full.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/2"), new OutputStream() {
            // Both write and close throw, so saving the picture fails whether the share code
            // writes bytes or only closes the stream.
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }

            @Override
            public void close() throws IOException {
                throw new IOException("No space left on device");
            }
        });
        AppRun.key(activity, KeyEvent.KEYCODE_MENU);
        AppRun.tap(activity, activity.findViewById(R.id.sharingoverlay_button_share));
        // The first chooser was already taken off the queue by assertQuoteShared, so null here
        // means the failed share started nothing new.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to share"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareButtonOfflineSaysAConnectionIsRequired() {
        QuoteActivity activity = AppRun.startAfterTutorial();
        // A null active network makes the connectivity shadow report the device as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppRun.tap(activity, activity.findViewById(R.id.sharingoverlay_button_share));
        assertEquals(activity.getString(R.string.CONNECTION_REQUIRED_MESSAGE), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sharePopupRunsTheQuoteShare() {
        QuoteActivity activity = AppRun.startAfterTutorial();
        // The popup is a Dialog, and performClick calls its listener directly, without a touch.
        // The idle lets the work the click posts run before the check.
        activity.displayShareMarketingView();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareButton).performClick();
        AppRun.idleFor(500);
        assertQuoteShared(activity);
    }

    @Test
    public void shareInputCountsTwitterCharactersTrimsAndSendsToTheSignIn() {
        QuoteActivity activity = AppRun.startAfterTutorial();
        // This is read before sharing because the counter starts from it. "Short text" has 10
        // characters, so if 100 were available the label would read 90.
        int available = ShareManager.charactersAvailableTwitter();
        activity.share(ShareEngine.PLATFORM_TWITTER, "Short text", Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888));
        View input = activity.findViewById(R.id.layout_share_input_view);
        EditText text = input.findViewById(R.id.editTextSimple);
        TextView limit = input.findViewById(R.id.textLimit);
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals(String.valueOf(available - 10), limit.getText().toString());
        assertEquals(activity.getColor(R.color.darkGray), limit.getCurrentTextColor());

        // With 3 characters left, the label reads "3" and turns red instead of dark gray.
        text.setText("x".repeat(available - 3));
        assertEquals("3", limit.getText().toString());
        assertEquals(activity.getColor(R.color.red), limit.getCurrentTextColor());
        // Setting 10 characters more than available leaves exactly available characters in the
        // field, so the input caps the length and the label reads 0.
        text.setText("y".repeat(available + 10));
        assertEquals(available, text.getText().length());
        assertEquals("0", limit.getText().toString());

        // Send hides the input and turns touch back on. The sign-in ProgressDialog is then the
        // latest dialog but is not showing.
        input.findViewById(R.id.sendButton).performClick();
        AppRun.idleFor(500);
        assertEquals(View.GONE, input.getVisibility());
        assertFalse(activity.touchScreenDisabledForSharing);
        Dialog signIn = ShadowDialog.getLatestDialog();
        assertTrue(signIn instanceof ProgressDialog);
        assertFalse(signIn.isShowing());
    }

    /**
     * This builds a fake app that the PackageManager shadow returns for a query. nonLocalizedLabel
     * gives the row a name without looking up resources.
     */
    private static ResolveInfo app(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".SendActivity";
        info.activityInfo.processName = packageName;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        return info;
    }

    @Test
    public void emailShareListsTheMailAppsAndSendsWithTheChosenOne() {
        QuoteActivity activity = AppRun.startAfterTutorial();
        Intent query = new Intent(Intent.ACTION_SEND).setType("text/html");
        // Two apps answer the text/html send query. The chooser list later holds one row, so the
        // Facebook package is left out.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(query, app("org.example.mail", "Mail"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(query, app("com.facebook.katana", "Facebook"));

        assertTrue(ShareManager.share(ShareEngine.PLATFORM_EMAIL, "A quote", Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888)));
        Intent chooseMail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseMailClientActivity.class.getName(), chooseMail.getComponent().getClassName());
        // Before the chooser opens, the picture must already be written to this file on external
        // storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "quoteoftheday/quoteoftheday.jpeg").length() > 0);

        // The chooser is built from the intent the app started, so it reads that intent's extras,
        // including "uri".
        Activity chooser = Robolectric.buildActivity(ChooseMailClientActivity.class, chooseMail).setup().get();
        ListView list = chooser.findViewById(R.id.shareListView);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the row's view sends through that app. The sent intent carries the shared text
        // and the same picture uri, and the chooser finishes.
        list.getAdapter().getView(0, null, list).performClick();
        Intent sent = shadowOf(chooser).getNextStartedActivity();
        assertEquals("org.example.mail", sent.getComponent().getPackageName());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("A quote"));
        assertEquals(Uri.parse(chooseMail.getStringExtra("uri")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(chooser.isFinishing());
    }
}
